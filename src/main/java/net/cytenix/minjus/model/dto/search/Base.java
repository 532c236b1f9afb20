/*
 * Base class whose toString renders the object as JSON through one shared Gson instance.
 */
package net.cytenix.minjus.model.dto.search;

import com.google.gson.Gson;

public class Base {

  public static transient Gson gson = new Gson();

  @Override
  public String toString() {
    return gson.toJson(this);
  }


}
