/*
 * Holds the library's version string as a public constant for callers.
 */
package com.melritor.driver;

public class MelriTorJar {

    public static final String VERSION = "v1.0.5_[2017.11.03]";  //当前库的版本号

}
