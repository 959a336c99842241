// Stand-in for the iFlytek speech SDK: a synthesis error (this stand-in never reports one).
package com.iflytek.cloud;

public class SpeechError extends Exception {
}
