/*
 * Turns JSON returned by the loyalty service into objects that have getters but no setters. Each
 * constructor reads its fields once through TRad3Tools.parseJSONString, and the getters hand the
 * stored values back. Location data builds its address from the nested address object, and a
 * receipt collects its advertisements into a list. A receipt line from the service carries two
 * fields that the request line lacks, originalPosition and discountText.
 */
package pl.com.galnolix.retail.loyalty.rad3.packets;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pl.com.galnolix.retail.loyalty.rad3.TRad3Tools;

public class TRad3ObjectsResponse {
    /**
     * Postal address parsed from a nested JSON object. All six parts are read with the same helper
     * under keys matching the field names.
     */
    public static class TRad3ObjectResponseAddress {
        private String street;
        private String building;
        private String local;
        private String city;
        private String postalCode;
        private String postOffice;

        public TRad3ObjectResponseAddress(JSONObject response) {
            street = TRad3Tools.parseJSONString(response, "street");
            building = TRad3Tools.parseJSONString(response, "building");
            local = TRad3Tools.parseJSONString(response, "local");
            city = TRad3Tools.parseJSONString(response, "city");
            postalCode = TRad3Tools.parseJSONString(response, "postalCode");
            postOffice = TRad3Tools.parseJSONString(response, "postOffice");
        }

        public String getStreet() {
            return street;
        }

        public String getBuilding() {
            return building;
        }

        public String getLocal() {
            return local;
        }

        public String getCity() {
            return city;
        }

        public String getPostalCode() {
            return postalCode;
        }

        public String getPostOffice() {
            return postOffice;
        }
    }

    public static class TRad3ObjectResponseLocationData {
        private String fullName;
        private String shortName;
        private TRad3ObjectResponseAddress address;

        /**
         * Package-private, so only code in this package builds location data.
         */
        TRad3ObjectResponseLocationData(JSONObject response) {
            fullName = TRad3Tools.parseJSONString(response, "fullName");
            shortName = TRad3Tools.parseJSONString(response, "shortName");
            // optJSONObject returns null when address is missing or is not an object, and that
            // null is passed to the address constructor as is.
            address = new TRad3ObjectResponseAddress(response.optJSONObject("address"));
        }

        public String getFullName() {
            return fullName;
        }

        public String getShortName() {
            return shortName;
        }

        public TRad3ObjectResponseAddress getAddress() {
            return address;
        }
    }

    public static class TRad3ObjectResponseEvent {
        private String eventId;
        private String name;
        private String params;

        public TRad3ObjectResponseEvent(JSONObject response) {
            this.eventId = TRad3Tools.parseJSONString(response, "eventId");
            this.name = TRad3Tools.parseJSONString(response, "name");
            this.params = TRad3Tools.parseJSONString(response, "params");
        }

        public String getEventId() {
            return eventId;
        }

        public String getName() {
            return name;
        }

        public String getParams() {
            return params;
        }
    }

    /**
     * Receipt header returned by the service, together with any advertisements attached to it.
     */
    public static class TRad3ObjectResponseReceipt {
        private String receiptNumber;
        private String printoutNumber;
        private String dailyReportNumber;
        private String timestampDate;
        private String timestampTime;
        private String totalPositions;
        private String value;
        private String cash;
        private String currency;
        private String printerId;
        private String fiscalization;
        private String cardNumber;
        private String voucherId;
        private String voucherValue;
        private List<TRad3ObjectResponseAdvertisement> advertisements;

        public TRad3ObjectResponseReceipt(JSONObject response) {
            this.receiptNumber = TRad3Tools.parseJSONString(response, "receiptNumber");
            this.printoutNumber = TRad3Tools.parseJSONString(response, "printoutNumber");
            this.dailyReportNumber = TRad3Tools.parseJSONString(response, "dailyReportNumber");
            this.timestampDate = TRad3Tools.parseJSONString(response, "timestampDate");
            this.timestampTime = TRad3Tools.parseJSONString(response, "timestampTime");
            this.totalPositions = TRad3Tools.parseJSONString(response, "totalPositions");
            this.value = TRad3Tools.parseJSONString(response, "value");
            this.cash = TRad3Tools.parseJSONString(response, "cash");
            this.currency = TRad3Tools.parseJSONString(response, "currency");
            this.printerId = TRad3Tools.parseJSONString(response, "printerId");
            this.fiscalization = TRad3Tools.parseJSONString(response, "fiscalization");
            this.cardNumber = TRad3Tools.parseJSONString(response, "cardNumber");
            this.voucherId = TRad3Tools.parseJSONString(response, "voucherId");
            this.voucherValue = TRad3Tools.parseJSONString(response, "voucherValue");
            // The list is created before parsing, so getAdvertisements never returns null, and it
            // is empty when the array is missing.
            this.advertisements = new ArrayList<TRad3ObjectResponseAdvertisement>();
            // optJSONArray gives null when the key is missing or is not an array, in which case
            // the loop is skipped.
            JSONArray res_adverts = response.optJSONArray("advertisements");
            if (res_adverts != null) {
                for (int i = 0; i < res_adverts.length(); i++) {
                    // getJSONObject throws for an entry that is not an object. Such entries are
                    // skipped and the rest are still read, so [{...}, 5, {...}] gives two
                    // advertisements.
                    try {
                        advertisements.add(new TRad3ObjectResponseAdvertisement(res_adverts.getJSONObject(i)));
                    } catch (JSONException e) {
                    }
                }
            }
        }

        public String getReceiptNumber() {
            return receiptNumber;
        }

        public String getPrintoutNumber() {
            return printoutNumber;
        }

        public String getDailyReportNumber() {
            return dailyReportNumber;
        }

        public String getTimestampDate() {
            return timestampDate;
        }

        public String getTimestampTime() {
            return timestampTime;
        }

        public String getTotalPositions() {
            return totalPositions;
        }

        public String getValue() {
            return value;
        }

        public String getCash() {
            return cash;
        }

        public String getCurrency() {
            return currency;
        }

        public String getPrinterId() {
            return printerId;
        }

        public String getFiscalization() {
            return fiscalization;
        }

        public String getCardNumber() {
            return cardNumber;
        }

        public String getVoucherId() {
            return voucherId;
        }

        public String getVoucherValue() {
            return voucherValue;
        }

        /**
         * Returns the internal list itself, so a caller that changes it changes this receipt.
         */
        public List<TRad3ObjectResponseAdvertisement> getAdvertisements() {
            return advertisements;
        }
    }

    /**
     * Wraps one advertisement text taken from the advertisementText key.
     */
    public static class TRad3ObjectResponseAdvertisement {
        private String advertisementText;

        public TRad3ObjectResponseAdvertisement(JSONObject response) {
            this.advertisementText = TRad3Tools.parseJSONString(response, "advertisementText");
        }

        public String getAdvertisementText() {
            return advertisementText;
        }
    }

    /**
     * One receipt line as returned by the service. The flags are read with optBoolean and the
     * other fields as strings.
     */
    public static class TRad3ObjectResponseReceiptDetail {
        private String receiptNumber;
        private String timestampDate;
        private String timestampTime;
        private String position;
        private String originalPosition;
        private String totalPositions;
        private String group;
        private String quantity;
        private String price;
        private String value;
        private String prodCode;
        private String prodBarcode;
        private String vat;
        private String currency;
        private String prodName;
        private boolean isPackage;
        private boolean isReturn;
        private boolean isCancelled;
        private String linkedProdCode;
        private String linkedQuantity;
        private String discountText;
        private String discount;

        public TRad3ObjectResponseReceiptDetail(JSONObject response) {
            this.receiptNumber = TRad3Tools.parseJSONString(response, "receiptNumber");
            this.timestampDate = TRad3Tools.parseJSONString(response, "timestampDate");
            this.timestampTime = TRad3Tools.parseJSONString(response, "timestampTime");
            this.position = TRad3Tools.parseJSONString(response, "position");
            this.originalPosition = TRad3Tools.parseJSONString(response, "originalPosition");
            this.totalPositions = TRad3Tools.parseJSONString(response, "totalPositions");
            this.group = TRad3Tools.parseJSONString(response, "group");
            this.quantity = TRad3Tools.parseJSONString(response, "quantity");
            this.price = TRad3Tools.parseJSONString(response, "price");
            this.value = TRad3Tools.parseJSONString(response, "value");
            this.prodCode = TRad3Tools.parseJSONString(response, "prodCode");
            this.prodBarcode = TRad3Tools.parseJSONString(response, "prodBarcode");
            this.vat = TRad3Tools.parseJSONString(response, "vat");
            this.currency = TRad3Tools.parseJSONString(response, "currency");
            this.prodName = TRad3Tools.parseJSONString(response, "prodName");
            // optBoolean gives false when the key is missing or its value cannot be converted. It
            // also accepts the strings "true" and "false" in any case.
            this.isPackage = response.optBoolean("isPackage");
            this.isReturn = response.optBoolean("isReturn");
            this.isCancelled = response.optBoolean("isCancelled");
            this.linkedProdCode = TRad3Tools.parseJSONString(response, "linkedProdCode");
            this.linkedQuantity = TRad3Tools.parseJSONString(response, "linkedQuantity");
            this.discountText = TRad3Tools.parseJSONString(response, "discountText");
            this.discount = TRad3Tools.parseJSONString(response, "discount");
        }

        public String getReceiptNumber() {
            return receiptNumber;
        }

        public String getTimestampDate() {
            return timestampDate;
        }

        public String getTimestampTime() {
            return timestampTime;
        }

        public String getPosition() {
            return position;
        }

        public String getOriginalPosition() {
            return originalPosition;
        }

        public String getTotalPositions() {
            return totalPositions;
        }

        public String getGroup() {
            return group;
        }

        public String getQuantity() {
            return quantity;
        }

        public String getPrice() {
            return price;
        }

        public String getValue() {
            return value;
        }

        public String getProdCode() {
            return prodCode;
        }

        public String getProdBarcode() {
            return prodBarcode;
        }

        public String getVat() {
            return vat;
        }

        public String getCurrency() {
            return currency;
        }

        public String getProdName() {
            return prodName;
        }

        public boolean isPackage() {
            return isPackage;
        }

        public boolean isReturn() {
            return isReturn;
        }

        public boolean isCancelled() {
            return isCancelled;
        }

        public String getLinkedProdCode() {
            return linkedProdCode;
        }

        public String getLinkedQuantity() {
            return linkedQuantity;
        }

        public String getDiscountText() {
            return discountText;
        }

        public String getDiscount() {
            return discount;
        }
    }
}
