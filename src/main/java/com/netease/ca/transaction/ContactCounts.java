/*
 * Mutable holder of four public int counters, each starting at zero.
 */
package com.netease.ca.transaction;

public final class ContactCounts
{
  public int added;
  public int updated;
  public int deleted;
  public int failed;

}
