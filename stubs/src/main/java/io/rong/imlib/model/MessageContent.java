// Stand-in for RongCloud IMLib's MessageContent: base type of the message contents in io.rong.message.
package io.rong.imlib.model;

public abstract class MessageContent {
}
