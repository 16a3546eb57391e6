/*
 * An empty class.
 */
package me.jalnerel.screenmirror;

public class DataBindingTriggerClass {
}
