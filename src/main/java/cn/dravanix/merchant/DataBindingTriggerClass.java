/*
 * Declares an empty public class with no fields or methods.
 */
package cn.dravanix.merchant;

public class DataBindingTriggerClass {
}
