// Stand-in for the Tencent (QQ) open SDK: a failed share (this stand-in never reports one).
package com.tencent.tauth;

public class UiError {
}
