package com.ralvoro.stickermaker;

/**
 * This class lists out any custom BindingAdapters or BindingMethod you provided.
 * ExpressionConverters are not included at this time.
 */
public class DataBindingInfo {
}
