package com.android.billingclient;

public final class R {
  private R() {}

  public static final class raw {
    private raw() {}

    public static final int com_android_billingclient_heterodyne_info = 0X7f130006;

    public static final int com_android_billingclient_registration_info = 0X7f130007;
  }

  public static final class xml {
    private xml() {}

    public static final int com_android_billingclient_phenotype = 0X7f170003;
  }
}
