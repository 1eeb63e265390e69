/*
 * Declares an empty public class with no fields or methods.
 */
package com.ellelio.wargames;

public class DataBindingTriggerClass {
}
