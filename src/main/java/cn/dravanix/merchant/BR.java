/*
 * Declares only one public integer constant, _all, set to zero.
 */
package cn.dravanix.merchant;

public class BR {
  public static final int _all = 0;
}
