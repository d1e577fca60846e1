// Stand-in for the Facebook SDK's Sharer: only its Result type (what a successful share hands to FacebookCallback).
package com.facebook.share;

public interface Sharer {
    final class Result {
    }
}
