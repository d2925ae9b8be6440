/*
 * Copies a product's fields out of an XML element into public strings held in a Serializable
 * object. Each field holds the text of the matching child, or null when that child is absent; the
 * website comes from link1 and the address from mail_address1. The context is used only to look up
 * the base URLs for the image.
 */
package com.ralvedor.worklifenab.data;

import android.content.Context;

import com.ralvedor.worklifenab.R;

import java.io.Serializable;

public class Product implements Serializable {
	public String id, merchant_id, name, details, highlight, text, t_n_c, website, phone, email, latitude, longitude, address, image_url;
	
	public Product(Context context, XmlElement xml) {
		this.id = xml.getTextFromChild("id");
		this.merchant_id = xml.getTextFromChild("merchant_id");
		this.name = xml.getTextFromChild("name");
		this.details = xml.getTextFromChild("details");
		this.highlight = xml.getTextFromChild("highlight");
		this.text = xml.getTextFromChild("text");
		this.t_n_c = xml.getTextFromChild("terms_and_conditions");
		this.website = xml.getTextFromChild("link1");
		// Only these two display_image values set image_url; any other value, or none, leaves it
		// null. For example, merchant_id 42 with logo_extension png gives the merchant logo base URL
		// followed by "42.png".
		String display_image = xml.getTextFromChild("display_image");
		if (display_image != null) switch (display_image) {
		case "Merchant Logo":
			// Relies on merchant_id and id already being assigned above; moving those assignments
			// below this switch would put "null" into the URL.
			this.image_url = context.getString(R.string.merchant_logo_url) + merchant_id + "." + xml.getTextFromChild("logo_extension");
			break;
		case "Product Image":
			this.image_url = context.getString(R.string.product_image_url) + id + "." + xml.getTextFromChild("image_extension");
			break;
		}
		this.phone = xml.getTextFromChild("phone");
		this.email = xml.getTextFromChild("email");
		this.latitude = xml.getTextFromChild("latitude");
		this.longitude = xml.getTextFromChild("longitude");
		this.address = xml.getTextFromChild("mail_address1");
	}
}
