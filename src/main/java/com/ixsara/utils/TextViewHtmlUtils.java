package com.ixsara.utils;

import android.content.Context;
import android.text.Editable;
import android.text.Html;

import org.xml.sax.XMLReader;

/**
 * Tag handler for Html.fromHtml (AboutUsActivity). Tags that Html does not know are left alone:
 * their text stays, without extra styling.
 */
public class TextViewHtmlUtils implements Html.TagHandler {

	private Context context;

	public TextViewHtmlUtils(Context context) {
		this.context = context;
	}

	@Override
	public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
		// Nothing to do: the text inside an unknown tag is already in output.
	}
}
