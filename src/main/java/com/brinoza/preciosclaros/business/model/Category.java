/*
 * Models a category read from a JSON object with the keys id, nombre, nivel, productos and padres.
 * The array parser keeps only objects that parse fully and preserves their order.
 */
package com.brinoza.preciosclaros.business.model;

import com.brinoza.preciosclaros.common.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Category {

    // Properties
    private String id;
    private String name;
    private Long level;
    private Long productNumber;

    /**
     * Holds the strings of the "padres" array; getParents returns this same list, not a copy.
     */
    private List<String> parents;

    // Constructor
    public Category() {

        // Starts empty so that addParent can append without a null check.
        this.parents = new ArrayList<>();
    }

    public static Category json2Category(JSONObject json) {

        Category category = new Category();

        // Any missing key or value of the wrong type throws JSONException, and the whole category
        // becomes null instead of a partly filled object.
        try {

            category.setId(json.getString("id"));
            category.setName(json.getString("nombre"));
            category.setLevel(json.getLong("nivel"));
            category.setProductNumber(json.getLong("productos"));

            // Each element of the array is appended in array order.
            JSONArray array = json.getJSONArray("padres");
            for (int i = 0; i < array.length(); i++) {
                category.addParent(array.getString(i));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            category = null;
        }

        return category;
    }

    public static List<Category> json2Categories(JSONArray jsonArray) {


        List<Category> categories = new ArrayList<>();

        // An element that is not an object, or that does not parse, is skipped; for example, three
        // elements with one lacking "nivel" give a list of two.
        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                JSONObject json = jsonArray.getJSONObject(i);
                Category category = Category.json2Category(json);
                if (category != null) {
                    categories.add(category);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return categories;
    }


    public void addParent(String parent) {
        parents.add(parent);
    }


    public String toString() {
        String value = "CATEGORY";
        value = value.concat(" | id : " + this.id);
        value = value.concat(" | name : " + this.name);
        value = value.concat(" | level : " + this.level);
        value = value.concat(" | productNumber : " + this.productNumber);
        // Parents are joined by StringUtil.list2String and placed inside brackets.
        value = value.concat(" | parents : [" + StringUtil.list2String(this.parents) + "]");
        return value;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Long getLevel() {
        return level;
    }

    public void setLevel(Long level) {
        this.level = level;
    }

    public Long getProductNumber() {
        return productNumber;
    }

    public void setProductNumber(Long productNumber) {
        this.productNumber = productNumber;
    }

    public List<String> getParents() {
        return parents;
    }

    public void setParents(List<String> parents) {
        // Replaces the list object itself; addParent then appends to whatever list was set here.
        this.parents = parents;
    }
}
