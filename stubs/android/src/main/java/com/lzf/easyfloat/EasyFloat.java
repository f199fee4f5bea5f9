// Stand-in for EasyFloat (com.lzf.easyfloat.EasyFloat): app-wide floating windows. The app never
// shows one (only dismisses the tag), so there is none to remove.
package com.lzf.easyfloat;

public class EasyFloat {
    public static void dismissAppFloat(String tag) {
    }
}
