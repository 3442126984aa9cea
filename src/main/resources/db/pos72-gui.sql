-- POS (till) database: customers with their cards and car licence plates (retail.customers,
-- TCustomerDbDataSource). Flags INT, amounts DECIMAL(19,4), VatStatus is the position in
-- TBIVatService.VatStatus, DefaultPaymentTypes a comma-separated list of IPaymentForm.PaymentType.

CREATE TABLE Customer (
    CustomerId SERIAL PRIMARY KEY, Name VARCHAR(255) NOT NULL, AbbrevName VARCHAR(60), ShopNumber INT,
    City VARCHAR(60), ZIPCode VARCHAR(10), Street VARCHAR(60), House VARCHAR(10), Apartment VARCHAR(10),
    Poczta VARCHAR(60), Wojewodztwo VARCHAR(60), Powiat VARCHAR(60), Gmina VARCHAR(60), CountryId INT,
    BankName VARCHAR(60), BankAccount VARCHAR(40), Bank VARCHAR(60), Nip VARCHAR(20), PhoneNumber VARCHAR(40),
    Email VARCHAR(100), DiscountRate DECIMAL(19,4), DiscountLevel INT, DefaultPriceLevel INT,
    DefaultPaymentTerm INT, DefaultPaymentTypes VARCHAR(100), IsRetailCustomer INT, IsCustomer INT,
    IsTaxPayer INT, IsManufacturer INT, IsSupplier INT, IsShop INT, IsCentralStore INT, ExternalId VARCHAR(20),
    VatStatus INT, CzynnyPodatnikUE INT, CzynnyPodatnikNonUE INT, DtSprCzynnyPodatnikVat TIMESTAMP,
    IsPerson INT, BlokadaSprzedazy INT, ConnectedTaxPayerId INT, ZgodaPrzetwarzania INT,
    PodmiotPowiazany INT, NameOnTransfer1 VARCHAR(35), NameOnTransfer2 VARCHAR(35), IsDeleted INT NOT NULL DEFAULT 0
);
CREATE TABLE CustomerCard (
    CustomerCardId SERIAL PRIMARY KEY, CustomerId INT NOT NULL, CardCode VARCHAR(40) NOT NULL,
    CustomerCode VARCHAR(40), AccountId INT, AccountMotherId INT, CardType INT NOT NULL DEFAULT 0,
    ValidFrom TIMESTAMP, ValidUntil TIMESTAMP, Invalidated TIMESTAMP, IsDisabled INT NOT NULL DEFAULT 0
);
CREATE INDEX CustomerCard_CustomerId ON CustomerCard (CustomerId);
CREATE TABLE CustomerLicensePlate (
    LicensePlateId SERIAL PRIMARY KEY, CustomerId INT NOT NULL, LicensePlate VARCHAR(20) NOT NULL, CustomerCardId INT
);
CREATE INDEX CustomerLicensePlate_CustomerId ON CustomerLicensePlate (CustomerId);
