/*
 * Holds a network message made of sender, text and time, and converts it between an Android
 * parcel, a JSON object and a separator-joined string. The parcel methods write and read the
 * fields in the order sender, msg, time. fromString parses JSON text, while toString joins with
 * SEPARATOR, so fromString cannot read what toString produces.
 */
package net.garvilia.cyririx.network;

import android.os.Parcel;
import android.os.Parcelable;

import java.text.SimpleDateFormat;
import java.util.Date;

import bluetooth.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class TCBaseNetworkMessage implements Parcelable {
	public final static String SEPARATOR = "^&^";
	
	public String sender = null;
	public String time = null;
	public String msg = null;
	
	public static final Creator<TCBaseNetworkMessage> CREATOR = new Creator<TCBaseNetworkMessage>() {
        public TCBaseNetworkMessage createFromParcel(Parcel in) {
            return new TCBaseNetworkMessage(in);
        }

        public TCBaseNetworkMessage[] newArray(int size) {
            return new TCBaseNetworkMessage[size];
        }
    };
	
	public TCBaseNetworkMessage() {
		
	}
	
	public TCBaseNetworkMessage(Parcel in) {
        readFromParcel(in);
    }
	
	public TCBaseNetworkMessage(String sender, String message, String time) {
		super();
		
		this.time = time;
		
		// A null time is replaced by the current local time as hour, minutes and AM/PM, such as
		// "3:07 PM".
		if(this.time == null) {
			Date date = new Date();
			final SimpleDateFormat sdf = 
	                new SimpleDateFormat("h:mm a");
			
			 this.time = sdf.format(date); 
		}
		
		this.sender = sender;
		this.msg = message;		
	}
	
	/**
	 * Reads must follow the exact order used by writeToParcel, or the fields end up swapped.
	 */
	public void readFromParcel(Parcel in) {
		sender = in.readString();
		msg = in.readString();
		time = in.readString();
    }
	
	public String toString() {
		return sender + SEPARATOR + msg + SEPARATOR + time;
	}
	
	public static JSONObject toJson(TCBaseNetworkMessage msg) {
		JSONObject json = new JSONObject();
		try {
			json.put("sender", msg.sender);
			json.put("time", msg.time);
			json.put("msg", msg.msg);
		} catch (JSONException e) {
			// Error creating JSON
		}
		
		return json;
	}
	
	public static TCBaseNetworkMessage fromString(String msg) {
		JSONObject json = JsonUtils.parseJsonObject(msg);
		
		return fromJson(json);
	}
	
	/**
	 * Returns null when the JSON is null or any of the three keys is missing, since getString
	 * throws and the catch leaves message unset.
	 */
	public static TCBaseNetworkMessage fromJson(JSONObject json) {
		TCBaseNetworkMessage message = null;
		
		if(json != null) {
			try {
			message = new TCBaseNetworkMessage(json.getString("sender"), json.getString("msg"), json.getString("time"));
			} catch (JSONException e) {
				// a required field is missing
			}
		}
		
		return message;
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(sender);
		dest.writeString(msg);
		dest.writeString(time);
	}
}
