package com.ixneto.flutter.mta;

public final class R {
   private R() {}

  public static final class string {
      
    /**
     * 应用名称
     */
    public static final int app_name=2131755051;

    private string() {}
    
}
    
}
