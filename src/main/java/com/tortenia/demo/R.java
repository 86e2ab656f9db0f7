package com.tortenia.demo;

/** Application resources. */
public final class R {
  public static final class attr {
  }

  public static final class drawable {
    public static final int wm_float_small_left = 0x7f020000;
  }

  public static final class id {
    public static final int wm_samll_float_iv = 0x7f040001;
    public static final int wm_samll_float_view = 0x7f040000;
  }

  public static final class layout {
    public static final int wm_layout_small_float = 0x7f030000;
  }
}
