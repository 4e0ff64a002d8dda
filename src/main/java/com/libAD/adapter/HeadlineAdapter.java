/*
 * Declares only a public log tag constant and no other members.
 */
package com.libAD.adapter;

public class HeadlineAdapter {

    public static final String TAG = "HeadlineAdapter";
}
