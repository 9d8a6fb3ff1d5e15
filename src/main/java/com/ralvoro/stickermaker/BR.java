package com.ralvoro.stickermaker;

/**
 * A utility class that is used to refer to the fields in {@link androidx.databinding.ViewDataBinding} classes.
 */
public class BR {
  /**
   * Zero stands for every bindable property rather than one field.
   */
  public static final int _all = 0;

}
