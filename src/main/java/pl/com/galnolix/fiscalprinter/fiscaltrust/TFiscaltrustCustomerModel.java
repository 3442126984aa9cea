/*
 * Carries a customer's VAT number, company name and customer card for Fiscaltrust as a
 * serializable bean whose fields start as empty strings.
 */
package pl.com.galnolix.fiscalprinter.fiscaltrust;

import java.io.Serializable;

public class TFiscaltrustCustomerModel implements Serializable {
    private String VAT_No = "";
    private String companyName = "";
    private String customerCard = "";
    
    /**
     * Constructor
     * 
     * @param vat_No
     * @param companyName
     * @param customerCard
     */
    TFiscaltrustCustomerModel(String vat_No, String companyName, String customerCard) {
        // Package-private, so only code in this package can set all three at once; passing null
        // replaces the empty-string defaults.
        this.VAT_No = vat_No;
        this.companyName = companyName;        
        this.customerCard = customerCard;        
    }
    
    public TFiscaltrustCustomerModel() {
        super();
    }
    
    public String getVAT_No() {
        return VAT_No;
    }
    
    public void setVAT_No(String vAT_No) {
        VAT_No = vAT_No;
    }
    
    public String getCompanyName() {
        return companyName;
    }
    
    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }
    
    public String getCustomerCard() {
        return customerCard;
    }
    
    public void setCustomerCard(String customerCard) {
        this.customerCard = customerCard;
    }

    @Override
    public String toString() {
        // Values are concatenated without escaping; for example, VAT_No "123" and two empty fields
        // give {"VAT_No": "123", "companyName": "", "customerCard": "" }.
        return "{\"VAT_No\": \"" + VAT_No + "\", \"companyName\": \"" + companyName + "\", \"customerCard\": \"" + customerCard + "\" }";
    }

}
