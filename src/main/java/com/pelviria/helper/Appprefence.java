/*
 * Stores the user's profile and a few app flags in Android SharedPreferences, one key per value.
 * Profile fields, the image URL and path, and the fb and loaded flags share the private file
 * "Appprence", while the account-creation and account-verify booleans each live in a file of their
 * own. Every method fetches its SharedPreferences again from the stored Context, and every setter
 * ends with commit(), which writes to storage synchronously before the setter returns. Getters
 * fall back to "" or false when a key is absent, which is what callers see before setUserdetails
 * has run or after cleardetail.
 */
package com.pelviria.helper;

import android.content.Context;
import android.content.SharedPreferences;

public class Appprefence {


    /**
     * Every read and write goes through this Context, so it must be non-null; the instance keeps
     * it for as long as the instance itself is kept.
     */
    Context context;

    public Appprefence(Context context) {
        this.context = context;
    }

    /**
     * Removes every key in "Appprence", including image, imagePath, fb and loaded, but leaves the
     * AccountCreation and AccountVerify files untouched, so those two flags survive the clear.
     */
    public void cleardetail() {
        SharedPreferences userdetail = context.getSharedPreferences("Appprence",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor userEdit = userdetail.edit();
        userEdit.clear();
        userEdit.commit();
    }

    /**
     * Writes to its own preference file, so cleardetail does not reset this flag; only a later
     * call with false does.
     */
    public void setAccountCreation(boolean createAccount) {
        SharedPreferences userdetail = context.getSharedPreferences("AccountCreation",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor userEdit = userdetail.edit();
        userEdit.putBoolean("accountCreate", createAccount);
        userEdit.commit();
    }

    /**
     * Returns false until setAccountCreation(true) has been committed.
     */
    public boolean getAccountCreateion() {
        SharedPreferences userdetail = context.getSharedPreferences("AccountCreation",
                Context.MODE_PRIVATE);
        return userdetail.getBoolean("accountCreate", false);
    }

    /**
     * Like the creation flag, this boolean sits in a separate file and is not affected by
     * cleardetail.
     */
    public void setAccountVerify(boolean accountVerify) {
        SharedPreferences userdetail = context.getSharedPreferences("AccountVerify",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor userEdit = userdetail.edit();
        userEdit.putBoolean("accountVerify", accountVerify);
        userEdit.commit();
    }

    public boolean getAccountVerify() {
        SharedPreferences userdetail = context.getSharedPreferences("AccountVerify",
                Context.MODE_PRIVATE);
        return userdetail.getBoolean("accountVerify", false);
    }

    /**
     * All 27 parameters are Strings, so arguments passed in the wrong order still compile and are
     * silently stored under the wrong keys. Keys not listed here (image, imagePath, fb, loaded)
     * are left as they were, because the editor is not cleared first, while every listed key is
     * overwritten.
     */
    public void setUserdetails(String name, String zip_code, String age, String rel_status,
                               String city, String state, String ethnicity,
                               String blood_type, String parent, String education,
                               String profession, String zodiac_sign,
                               String about_me, String userid, String email, String password,
                               String classification, String here_for, String kids,
                               String political_view, String smoke, String drink, String hobbies,
                               String exercise, String fav_movies, String ideal_spot, String describe_yourself) {
        SharedPreferences userdetail = context.getSharedPreferences("Appprence",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor userEdit = userdetail.edit();
        // Under Android's SharedPreferences rules, putting a null String is the same as removing
        // the key, so a null argument makes the matching getter return "" rather than null.
        userEdit.putString("name", name);
        userEdit.putString("zip_code", zip_code);
        userEdit.putString("age", age);
        userEdit.putString("city", city);
        userEdit.putString("state", state);
        userEdit.putString("ethnicity",ethnicity);
        userEdit.putString("rel_status",rel_status);
        userEdit.putString("blood_type",blood_type);
        userEdit.putString("parent",parent);
        userEdit.putString("education",education);
        userEdit.putString("profession",profession);
        userEdit.putString("zodiac_sign",zodiac_sign);
        userEdit.putString("about_me",about_me);
        // The userid parameter is stored under the key "user_id", which is the key getuserid
        // reads.
        userEdit.putString("user_id",userid);
        userEdit.putString("email",email);
        userEdit.putString("password",password);
        userEdit.putString("classification",classification);

        userEdit.putString("here_for",here_for);
        userEdit.putString("kids",kids);
        userEdit.putString("political_view",political_view);
        userEdit.putString("smoke",smoke);
        userEdit.putString("drink",drink);
        userEdit.putString("hobbies",hobbies);
        userEdit.putString("exercise",exercise);
        userEdit.putString("fav_movies",fav_movies);
        userEdit.putString("ideal_spot",ideal_spot);
        userEdit.putString("describe_yourself",describe_yourself);


        // A single commit applies all of the puts above together, so readers see either the old
        // profile or the new one, never a mix of the two.
        userEdit.commit();
    }

    /**
     * The parameter is a boxed Boolean that is unboxed for putBoolean, so passing null throws a
     * NullPointerException before anything is written.
     */
    public void setfacebook(Boolean fb) {
        SharedPreferences userdetail = context.getSharedPreferences("Appprence",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor userEdit = userdetail.edit();
        userEdit.putBoolean("fb", fb);
        userEdit.commit();
    }

    /**
     * Stored in "Appprence" next to the profile, so cleardetail resets it to the false default.
     */
    public void setloaded(Boolean load) {
        SharedPreferences userdetail = context.getSharedPreferences("Appprence",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor userEdit = userdetail.edit();
        userEdit.putBoolean("loaded", load);
        userEdit.commit();
    }

    /**
     * setImage and setImagePath use separate keys ("image" and "imagePath"), so setting one never
     * changes the other.
     */
    public void setImage(String imageUrl) {
        SharedPreferences userdetail = context.getSharedPreferences("Appprence",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor userEdit = userdetail.edit();
        userEdit.putString("image", imageUrl);
        userEdit.commit();
    }

    public void setImagePath(String path) {
        SharedPreferences userdetail = context.getSharedPreferences("Appprence",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor userEdit = userdetail.edit();
        userEdit.putString("imagePath", path);
        userEdit.commit();
    }

    /**
     * Returns "" until setImage has been called, or after cleardetail.
     */
    public String getImage() {
        SharedPreferences userdetail = context.getSharedPreferences("Appprence",
                Context.MODE_PRIVATE);
        return userdetail.getString("image", "");
    }

    public String getImagePath() {
        SharedPreferences userdetail = context.getSharedPreferences("Appprence",
                Context.MODE_PRIVATE);
        return userdetail.getString("imagePath", "");
    }

    public String getdescribe_yourself() {
        SharedPreferences userdetail = context.getSharedPreferences("Appprence",
                Context.MODE_PRIVATE);
        return userdetail.getString("describe_yourself", "");
    }

    public String getideal_spot() {
        SharedPreferences userdetail = context.getSharedPreferences("Appprence",
                Context.MODE_PRIVATE);
        return userdetail.getString("ideal_spot", "");
    }
    public String getHere_for() {
        SharedPreferences userdetail = context.getSharedPreferences("Appprence",
                Context.MODE_PRIVATE);
        return userdetail.getString("here_for", "");
    }
    public String getkids() {
        SharedPreferences userdetail = context.getSharedPreferences("Appprence",
                Context.MODE_PRIVATE);
        return userdetail.getString("kids", "");
    }
    public String getpolitical_view() {
        SharedPreferences userdetail = context.getSharedPreferences("Appprence",
                Context.MODE_PRIVATE);
        return userdetail.getString("political_view", "");
    }
    public String getsmoke() {
        SharedPreferences userdetail = context.getSharedPreferences("Appprence",
                Context.MODE_PRIVATE);
        return userdetail.getString("smoke", "");
    }
    /**
     * Boxes the primitive from getBoolean, so the result is never null and defaults to false.
     */
    public Boolean getfacebook() {
        SharedPreferences userdetail = context.getSharedPreferences("Appprence",
                Context.MODE_PRIVATE);
        return userdetail.getBoolean("fb", false);
    }

    public Boolean getLoaded() {
        SharedPreferences userdetail = context.getSharedPreferences("Appprence",
                Context.MODE_PRIVATE);
        return userdetail.getBoolean("loaded", false);
    }


    public String getrank_in_importance() {
        SharedPreferences userdetail = context.getSharedPreferences("Appprence",
                Context.MODE_PRIVATE);
        return userdetail.getString("rank_in_importance", "");
    }
    public String getdrink() {
        SharedPreferences userdetail = context.getSharedPreferences("Appprence",
                Context.MODE_PRIVATE);
        return userdetail.getString("drink", "");
    }
    public String getfav_movies() {
        SharedPreferences userdetail = context.getSharedPreferences("Appprence",
                Context.MODE_PRIVATE);
        return userdetail.getString("fav_movies", "");
    }
    public String getexercise() {
        SharedPreferences userdetail = context.getSharedPreferences("Appprence",
                Context.MODE_PRIVATE);
        return userdetail.getString("exercise", "");
    }
    public String gethobbies() {
        SharedPreferences userdetail = context.getSharedPreferences("Appprence",
                Context.MODE_PRIVATE);
        return userdetail.getString("hobbies", "");
    }

    public String getincome_level() {
        SharedPreferences userdetail = context.getSharedPreferences("Appprence",
                Context.MODE_PRIVATE);
        return userdetail.getString("income_level", "");
    }

    public String getClassification() {
        SharedPreferences userdetail = context.getSharedPreferences("Appprence",
                Context.MODE_PRIVATE);
        return userdetail.getString("classification", "");
    }

    public String getPassword() {
        SharedPreferences userdetail = context.getSharedPreferences("Appprence",
                Context.MODE_PRIVATE);
        return userdetail.getString("password", "");
    }

    public String getEmail() {
        SharedPreferences userdetail = context.getSharedPreferences("Appprence",
                Context.MODE_PRIVATE);
        return userdetail.getString("email", "");
    }

    /**
     * An empty result means setUserdetails has not stored an id, or the file has since been
     * cleared.
     */
    public String getuserid() {
        SharedPreferences userdetail = context.getSharedPreferences("Appprence",
                Context.MODE_PRIVATE);
        return userdetail.getString("user_id", "");
    }

    public String getname() {
        SharedPreferences userdetail = context.getSharedPreferences("Appprence",
                Context.MODE_PRIVATE);
        return userdetail.getString("name", "");
    }

    public String getzip_code() {
        SharedPreferences userdetail = context.getSharedPreferences("Appprence",
                Context.MODE_PRIVATE);
        return userdetail.getString("zip_code", "");
    }

    public String getage() {
        SharedPreferences userdetail = context.getSharedPreferences("Appprence",
                Context.MODE_PRIVATE);
        return userdetail.getString("age", "");
    }

    public String getcity() {
        SharedPreferences userdetail = context.getSharedPreferences("Appprence",
                Context.MODE_PRIVATE);
        return userdetail.getString("city", "");
    }

    public String getstate() {
        SharedPreferences userdetail = context.getSharedPreferences("Appprence",
                Context.MODE_PRIVATE);
        return userdetail.getString("state", "");
    }

    public String getethnicity() {
        SharedPreferences userdetail = context.getSharedPreferences("Appprence",
                Context.MODE_PRIVATE);
        return userdetail.getString("ethnicity", "");
    }
    public String getrel_status() {
        SharedPreferences userdetail = context.getSharedPreferences("Appprence",
                Context.MODE_PRIVATE);
        return userdetail.getString("rel_status", "");
    }
    /**
     * Returns whatever string was passed in the blood_type position of setUserdetails.
     */
    public String getblood_type() {
        SharedPreferences userdetail = context.getSharedPreferences("Appprence",
                Context.MODE_PRIVATE);
        return userdetail.getString("blood_type", "");
    }

    public String getparent() {
        SharedPreferences userdetail = context.getSharedPreferences("Appprence",
                Context.MODE_PRIVATE);
        return userdetail.getString("parent", "");
    }
    public String geteducation() {
        SharedPreferences userdetail = context.getSharedPreferences("Appprence",
                Context.MODE_PRIVATE);
        return userdetail.getString("education", "");
    }
    public String getprofession() {
        SharedPreferences userdetail = context.getSharedPreferences("Appprence",
                Context.MODE_PRIVATE);
        return userdetail.getString("profession", "");
    }
    public String getzodiac_sign() {
        SharedPreferences userdetail = context.getSharedPreferences("Appprence",
                Context.MODE_PRIVATE);
        return userdetail.getString("zodiac_sign", "");
    }
    public String getabout_me() {
        SharedPreferences userdetail = context.getSharedPreferences("Appprence",
                Context.MODE_PRIVATE);
        return userdetail.getString("about_me", "");
    }

}
