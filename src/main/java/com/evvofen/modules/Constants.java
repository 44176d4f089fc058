/*
 * Declares an empty class with no fields or methods.
 */
package com.evvofen.modules;

public class Constants {

}
