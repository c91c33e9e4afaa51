package app.callback;

import com.google.gson.annotations.SerializedName;

/**
 * A pay method offered by /payments. Its id is the pay type the order is paid with.
 */
public class PayMethod {

    @SerializedName("id")
    private String id = "";

    public String getId() {
        return id;
    }

    /**
     * A row of the /payments list. icon is an image URL, or "gopay" for the bundled icon.
     */
    public static class PayBeanItem extends PayMethod {

        @SerializedName("icon")
        private String icon = "";

        @SerializedName("title")
        private String title = "";

        public String getIcon() {
            return icon;
        }

        public String getTitle() {
            return title;
        }
    }
}
