/*
 * News record that can be shown as a ListItem and carries its own Settings block for
 * ReceiveSettings. Unlike Alert, Category arrives as a plain Integer rather than an enum, and
 * there is no CheckStatus field.
 */
package it.welvotor.tss.rest.api.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import it.welvotor.tss.constants.InfoType;
import it.welvotor.tss.model.ListItem;

import java.util.Date;

public class News implements ListItem, ReceiveSettings {

	@Expose
	@SerializedName("Id")
	public Long id;
	@Expose
	@SerializedName("InfoType")
	public InfoType infoType;
	@Expose
	@SerializedName("Category")
	public Integer category;
	@Expose
	@SerializedName("Title")
	public String title;
	@Expose
	@SerializedName("Desc")
	public String desc;
	@Expose
	@SerializedName("Content")
	public String content;
	@Expose
	@SerializedName("Link")
	public String link;
	@Expose
	@SerializedName("Country")
	public String country;
	@Expose
	@SerializedName("Code")
	public String code;
	/**
	 * The key "Readed" must keep that spelling to match the JSON.
	 */
	@Expose
	@SerializedName("Readed")
	public Boolean isReaded;
	@Expose
	@SerializedName("Settings")
	public Settings settings;

	@Expose
	@SerializedName("Date")
	public Date date;

	@Override
	public Settings getSettings() {
		return settings;
	}
}
