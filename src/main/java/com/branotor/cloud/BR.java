/*
 * Holds one binding id constant, _all, equal to zero; the mapper turns id 0 back into "_all".
 */
package com.branotor.cloud;

public class BR {
  public static final int _all = 0;
}
