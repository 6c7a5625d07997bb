package com.calbero.onlinenotepad;

/**
 * Empty class that makes data binding code generation run for this module.
 */
public class DataBindingTriggerClass {
}
