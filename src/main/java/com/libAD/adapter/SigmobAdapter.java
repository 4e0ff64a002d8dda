/*
 * Declares only a public log tag constant and no other members.
 */
package com.libAD.adapter;

public class SigmobAdapter {

    public static final String TAG = "SigmobAdapter";
}
