/*
 * Declares a public class that has no fields or methods.
 */
package com.dratavo.sdk.hair.image;

/**
 * Java supplies its only constructor, a public no-argument one.
 */
public class CWImageSwitchMaps {

}
