package com.brinoza.preciosclaros.business.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.brinoza.preciosclaros.common.Constants;
import com.brinoza.preciosclaros.common.util.StringUtil;

import org.json.JSONObject;

/**
 * Promotion of a product ("promo1" / "promo2"), built from JSON and passed inside Product as a
 * Parcelable.
 */
public class Promotion implements Parcelable {

    // Properties
    private String description;
    private double price;

    // Constructor
    public Promotion() {

    }

    /**
     * Reads fields in exactly the order writeToParcel writes them.
     */
    protected Promotion(Parcel in) {
        description = in.readString();
        price = in.readDouble();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(description);
        dest.writeDouble(price);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Promotion> CREATOR = new Creator<Promotion>() {
        @Override
        public Promotion createFromParcel(Parcel in) {
            return new Promotion(in);
        }

        @Override
        public Promotion[] newArray(int size) {
            return new Promotion[size];
        }
    };

    /**
     * Never returns null. A missing or null "descripcion" stays null. "precio" may come as a number
     * or as text; a missing price, or text that isn't a number such as the "" sent when there is
     * no promotion, gives 0.
     */
    public static Promotion json2Promotion(JSONObject json) {

        Promotion promotion = new Promotion();

        if (!json.isNull(Constants.JSON_PROMOTION_DESCRIPTION)) {
            promotion.description = json.optString(Constants.JSON_PROMOTION_DESCRIPTION);
        }
        promotion.price = StringUtil.null2Double(json.opt(Constants.JSON_PROMOTION_PRICE));

        return promotion;
    }

    public String toString() {
        String value = "PROMOTION";
        value = value.concat(" | description : " + this.description);
        value = value.concat(" | price : " + this.price);
        return value;
    }

    public String getDescription() {
        return description;
    }

    public double getPrice() {
        return price;
    }
}
