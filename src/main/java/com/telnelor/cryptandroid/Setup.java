package com.telnelor.cryptandroid;

public class Setup {

  private static final String APP_NAME = "cryptandroid";
  
  /**
   * Base address of the server, given with no trailing slash.
   */
  public static final String PROD_URL = "https://app-server.example";
 
  // NOTE: replace with a valid SENDER_ID
  public static final String SENDER_ID = "sender@mail.example";

  
}
