/*
 * Builds the JSON bodies sent to the loyalty service. Each nested class collects string fields
 * through setters, and getJSON copies them into an org.json object under fixed keys. A company
 * holds locations and a location holds devices; each getJSON calls its children's getJSON, so
 * serializing a company yields the whole tree. The single-item setters replace any earlier list
 * with a fresh one-element list, while the plural setters keep the caller's own list, so changes
 * made to it before getJSON are included. With org.json, put with a null value leaves the key out,
 * so unset string fields are absent from the output.
 */
package pl.com.galnolix.retail.loyalty.rad3.packets;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TRad3ObjectsRequest {
    /**
     * Describes one device inside a location. Any of its three fields left null produces no key.
     */
    public static class TRad3ObjectRequestDevice {
        private String mcuid;
        private String pos_ver;
        private String last_receipt_no;

        public TRad3ObjectRequestDevice() {
        }

        public void setMcuid(String mcuid) {
            this.mcuid = mcuid;
        }

        public void setPosVer(String pos_ver) {
            this.pos_ver = pos_ver;
        }

        public void setLastReceiptNo(String last_receipt_no) {
            this.last_receipt_no = last_receipt_no;
        }

        public JSONObject getJSON() throws JSONException {
            JSONObject result = new JSONObject();
            result.put("mcuid", mcuid);
            result.put("pos_ver", pos_ver);
            result.put("last_receipt_no", last_receipt_no);
            return result;
        }
    }

    public static class TRad3ObjectRequestLocation {
        private String id;
        private List<TRad3ObjectRequestDevice> devices;

        public TRad3ObjectRequestLocation() {
        }

        public void setId(String id) {
            this.id = id;
        }

        /**
         * Discards any list set earlier, so calling it twice keeps only the second device.
         */
        public void setDevice(TRad3ObjectRequestDevice device) {
            List<TRad3ObjectRequestDevice> list = new ArrayList<TRad3ObjectRequestDevice>();
            list.add(device);
            devices = list;
        }

        /**
         * Stores a reference to the given list rather than copying it.
         */
        public void setDevices(List<TRad3ObjectRequestDevice> devices) {
            this.devices = devices;
        }

        public JSONObject getJSON() throws JSONException {
            JSONObject result = new JSONObject();
            result.put("id", id);
            JSONArray list = new JSONArray();
            // A null list, as before any setter runs, still yields an empty devices array, so the
            // key is always present.
            if (devices != null) {
                for (TRad3ObjectRequestDevice device : devices) {
                    list.put(device.getJSON());
                }
            }
            result.put("devices", list);
            return result;
        }
    }

    public static class TRad3ObjectRequestCompany {
        private String nip;
        private List<TRad3ObjectRequestLocation> locations;

        public TRad3ObjectRequestCompany() {
        }

        public void setNip(String nip) {
            this.nip = nip;
        }

        /**
         * Replaces any earlier locations with a one-element list, as setDevice does for a
         * location.
         */
        public void setLocation(TRad3ObjectRequestLocation location) {
            List<TRad3ObjectRequestLocation> list = new ArrayList<TRad3ObjectRequestLocation>();
            list.add(location);
            locations = list;
        }

        public void setLocations(List<TRad3ObjectRequestLocation> locations) {
            this.locations = locations;
        }

        public JSONObject getJSON() throws JSONException {
            JSONObject result = new JSONObject();
            result.put("nip", nip);
            JSONArray list = new JSONArray();
            // Null locations serialize as an empty array rather than leaving the key out.
            if (locations != null) {
                for (TRad3ObjectRequestLocation location : locations) {
                    list.put(location.getJSON());
                }
            }
            result.put("locations", list);
            return result;
        }
    }

    /**
     * Event report whose success flag is kept as text and only turned into a JSON boolean when
     * serialized.
     */
    public static class TRad3ObjectRequestEvent {
        private String eventId;
        private String eventType;
        private String success;
        private String result;
        private String ecr_type;

        public TRad3ObjectRequestEvent() {
        }

        public void setEventId(String eventId) {
            this.eventId = eventId;
        }

        public void setEventType(String eventType) {
            this.eventType = eventType;
        }

        public void setSuccess(String success) {
            this.success = success;
        }

        public void setResult(String result) {
            this.result = result;
        }

        public void setEcrType(String ecr_type) {
            this.ecr_type = ecr_type;
        }

        public JSONObject getJSON() throws JSONException {
            JSONObject result = new JSONObject();
            result.put("eventId", eventId);
            result.put("eventType", eventType);
            // When success was never set, the key is left out. Otherwise any casing of "true",
            // e.g. "TRUE", gives true, and anything else, e.g. "yes" or "1", gives false.
            if (success != null)
                result.put("success", success.toLowerCase().equals("true"));
            // this.result is needed because the local JSONObject named result shadows the field.
            result.put("result", this.result);
            result.put("ecr_type", ecr_type);
            return result;
        }
    }

    /**
     * Receipt header. Every field is sent as a string exactly as set, with no parsing or checks.
     */
    public static class TRad3ObjectRequestReceipt {
        private String receiptNumber;
        private String printoutNumber;
        private String dailyReportNumber;
        private String timestampDate;
        private String timestampTime;
        private String totalPositions;
        private String value;
        private String cash;
        private String currency;
        /**
         * Starts as an empty string, so printerId is sent even if it is never set, unlike the
         * other fields, which are left out while null.
         */
        private String printerId = "";
        private String fiscalization;
        private String cardNumber;
        private String voucherId;
        private String voucherValue;

        public TRad3ObjectRequestReceipt() {
        }

        public void setReceiptNumber(String receiptNumber) {
            this.receiptNumber = receiptNumber;
        }

        public void setPrintoutNumber(String printoutNumber) {
            this.printoutNumber = printoutNumber;
        }

        public void setDailyReportNumber(String dailyReportNumber) {
            this.dailyReportNumber = dailyReportNumber;
        }

        public void setTimestampDate(String timestampDate) {
            this.timestampDate = timestampDate;
        }

        public void setTimestampTime(String timestampTime) {
            this.timestampTime = timestampTime;
        }

        public void setTotalPositions(String totalPositions) {
            this.totalPositions = totalPositions;
        }

        public void setValue(String value) {
            this.value = value;
        }

        public void setCash(String cash) {
            this.cash = cash;
        }

        public void setCurrency(String currency) {
            this.currency = currency;
        }

        public void setPrinterId(String printerId) {
            this.printerId = printerId;
        }

        public void setFiscalization(String fiscalization) {
            this.fiscalization = fiscalization;
        }

        public void setCardNumber(String cardNumber) {
            this.cardNumber = cardNumber;
        }

        public void setVoucherId(String voucherId) {
            this.voucherId = voucherId;
        }

        public void setVoucherValue(String voucherValue) {
            this.voucherValue = voucherValue;
        }

        public JSONObject getJSON() throws JSONException {
            JSONObject result = new JSONObject();
            result.put("receiptNumber", receiptNumber);
            result.put("printoutNumber", printoutNumber);
            result.put("dailyReportNumber", dailyReportNumber);
            result.put("timestampDate", timestampDate);
            result.put("timestampTime", timestampTime);
            result.put("totalPositions", totalPositions);
            result.put("value", value);
            result.put("cash", cash);
            result.put("currency", currency);
            result.put("printerId", printerId);
            result.put("fiscalization", fiscalization);
            result.put("cardNumber", cardNumber);
            result.put("voucherId", voucherId);
            result.put("voucherValue", voucherValue);
            return result;
        }
    }

    /**
     * One line of a receipt. The three flags are primitives, so they default to false and, unlike
     * the string fields, always appear in the JSON.
     */
    public static class TRad3ObjectRequestReceiptDetail {
        private String receiptNumber;
        private String timestampDate;
        private String timestampTime;
        private String position;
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
        private String discount;

        public TRad3ObjectRequestReceiptDetail() {
        }

        public void setReceiptNumber(String receiptNumber) {
            this.receiptNumber = receiptNumber;
        }

        public void setTimestampDate(String timestampDate) {
            this.timestampDate = timestampDate;
        }

        public void setTimestampTime(String timestampTime) {
            this.timestampTime = timestampTime;
        }

        public void setPosition(String position) {
            this.position = position;
        }

        public void setTotalPositions(String totalPositions) {
            this.totalPositions = totalPositions;
        }

        public void setGroup(String group) {
            this.group = group;
        }

        public void setQuantity(String quantity) {
            this.quantity = quantity;
        }

        public void setPrice(String price) {
            this.price = price;
        }

        public void setValue(String value) {
            this.value = value;
        }

        public void setProdCode(String prodCode) {
            this.prodCode = prodCode;
        }

        public void setProdBarcode(String prodBarcode) {
            this.prodBarcode = prodBarcode;
        }

        public void setVat(String vat) {
            this.vat = vat;
        }

        public void setCurrency(String currency) {
            this.currency = currency;
        }

        public void setProdName(String prodName) {
            this.prodName = prodName;
        }

        public void setIsPackage(boolean isPackage) {
            this.isPackage = isPackage;
        }

        public void setIsReturn(boolean isReturn) {
            this.isReturn = isReturn;
        }

        public void setIsCancelled(boolean isCancelled) {
            this.isCancelled = isCancelled;
        }

        public void setLinkedProdCode(String linkedProdCode) {
            this.linkedProdCode = linkedProdCode;
        }

        public void setLinkedQuantity(String linkedQuantity) {
            this.linkedQuantity = linkedQuantity;
        }

        public void setDiscount(String discount) {
            this.discount = discount;
        }

        public JSONObject getJSON() throws JSONException {
            JSONObject result = new JSONObject();
            result.put("receiptNumber", receiptNumber);
            result.put("timestampDate", timestampDate);
            result.put("timestampTime", timestampTime);
            result.put("position", position);
            result.put("totalPositions", totalPositions);
            result.put("group", group);
            result.put("quantity", quantity);
            result.put("price", price);
            result.put("value", value);
            result.put("prodCode", prodCode);
            result.put("prodBarcode", prodBarcode);
            result.put("vat", vat);
            result.put("currency", currency);
            result.put("prodName", prodName);
            // Written as JSON booleans, not strings, unlike the numeric-looking fields above.
            result.put("isPackage", isPackage);
            result.put("isReturn", isReturn);
            result.put("isCancelled", isCancelled);
            result.put("linkedProdCode", linkedProdCode);
            result.put("linkedQuantity", linkedQuantity);
            result.put("discount", discount);
            return result;
        }
    }
}
