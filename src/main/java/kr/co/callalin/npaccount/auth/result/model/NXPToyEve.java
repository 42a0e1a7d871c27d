/*
 * Three strings read from JSON; SerializedName maps the hyphenated key g-api onto gapi, since Java
 * identifiers cannot contain hyphens.
 */
package kr.co.callalin.npaccount.auth.result.model;

import com.google.gson.annotations.SerializedName;
import com.callalin.core.requestpostman.result.NXClassInfo;

public class NXPToyEve extends NXClassInfo
{
    public String domain;
    public String api;
    @SerializedName("g-api") public String gapi;
}
