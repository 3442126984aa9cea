/*
 * Top-level diagnostics request that combines device version fields with the company, location and
 * device tree from TRad3ObjectsRequest. getJSON serializes both together, calling each company's
 * getJSON for the nested part.
 */
package pl.com.galnolix.retail.loyalty.rad3.packets;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TRad3RequestDiagnostics {
    /**
     * The only field with a preset value, so it is sent even when no setter is called.
     */
    private String mp_vendor_code = "INSFT";
    private String mp_firmware_ver;
    private String mp_firmware_sub_ver;
    private String mp_ver;
    private String time;
    private String mpuid;
    private List<TRad3ObjectsRequest.TRad3ObjectRequestCompany> companies;

    public TRad3RequestDiagnostics() {
    }

    public void setMpVendorCode(String mp_vendor_code) {
        this.mp_vendor_code = mp_vendor_code;
    }

    public void setMpFirmwareVer(String mp_firmware_ver) {
        this.mp_firmware_ver = mp_firmware_ver;
    }

    public void setMpFirmwareSubVer(String mp_firmware_sub_ver) {
        this.mp_firmware_sub_ver = mp_firmware_sub_ver;
    }

    public void setMpVer(String mp_ver) {
        this.mp_ver = mp_ver;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setMpuid(String mpuid) {
        this.mpuid = mpuid;
    }

    /**
     * Replaces any earlier companies with a one-element list, while setCompanies keeps the
     * caller's list instead.
     */
    public void setCompany(TRad3ObjectsRequest.TRad3ObjectRequestCompany company) {
        List<TRad3ObjectsRequest.TRad3ObjectRequestCompany> list = new ArrayList<TRad3ObjectsRequest.TRad3ObjectRequestCompany>();
        list.add(company);
        companies = list;
    }

    public void setCompanies(List<TRad3ObjectsRequest.TRad3ObjectRequestCompany> companies) {
        this.companies = companies;
    }

    public JSONObject getJSON() throws JSONException {
        JSONObject result = new JSONObject();
        result.put("mp_vendor_code", mp_vendor_code);
        result.put("mp_firmware_ver", mp_firmware_ver);
        result.put("mp_firmware_sub_ver", mp_firmware_sub_ver);
        result.put("mp_ver", mp_ver);
        result.put("time", time);
        result.put("mpuid", mpuid);
        JSONArray list = new JSONArray();
        // Without companies the array is still written empty, so the companies key is always
        // present, while unset string fields are left out.
        if (companies != null) {
            for (TRad3ObjectsRequest.TRad3ObjectRequestCompany company : companies) {
                list.put(company.getJSON());
            }
        }
        result.put("companies", list);
        return result;
    }
}
