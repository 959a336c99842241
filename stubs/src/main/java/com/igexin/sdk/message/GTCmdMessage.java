// Stand-in for the Getui push SDK: result of a command (e.g. alias bind); only the type is used.
package com.igexin.sdk.message;

public class GTCmdMessage {
}
