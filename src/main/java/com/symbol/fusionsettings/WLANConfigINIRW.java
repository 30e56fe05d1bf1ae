/*
 * Reads entries of the WLAN configuration INI files.
 */
package com.symbol.fusionsettings;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

public class WLANConfigINIRW {
  @SuppressWarnings("unused")
  private static final boolean DEBUG = false;

  /**
   * Returns the entry ("key=value") of the given key in the INI file, or an empty
   * string when the file or the key is missing.
   */
  public String getINIValue(String file, String key) {
    try (BufferedReader in = new BufferedReader(new FileReader(file))) {
      String line;
      while ((line = in.readLine()) != null) {
        int equals = line.indexOf('=');
        if (equals > 0 && line.substring(0, equals).trim().equals(key)) {
          return line.trim();
        }
      }
    } catch (IOException e) {
      e.printStackTrace();
    }
    return "";
  }
}
