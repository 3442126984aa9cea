-- POS (till) database (Pos72*/TDbLib* classes). Names unquoted, flags INT, amounts DECIMAL(19,4),
-- identity keys SERIAL (lastval()).

CREATE TABLE Pos (
    PosId SERIAL PRIMARY KEY, PosGroupId INT, Type INT, Name VARCHAR(60), Number INT, IsActive INT,
    ExternalId VARCHAR(60), Creation TIMESTAMP, LastUpdate TIMESTAMP);

CREATE TABLE OperatorProfile (ProfileId SERIAL PRIMARY KEY, Type INT, Name VARCHAR(60));

CREATE TABLE Operator (
    OperatorId SERIAL PRIMARY KEY, ProfileId INT, PosId INT, IsActive INT, Number INT, FirstName VARCHAR(60),
    FamilyName VARCHAR(60), LoginName VARCHAR(60), Description VARCHAR(255), CashLimit DECIMAL(19,4),
    IsOffline INT, PrepaidUser VARCHAR(60), PrepaidPassword VARCHAR(60),
    PrepaidUserNew VARCHAR(60), PrepaidPasswordNew VARCHAR(60), Password VARCHAR(100),
    IdCardCode VARCHAR(60), IsCarDriver INT, ExternalId VARCHAR(60), Creation TIMESTAMP, LastUpdate TIMESTAMP);

-- Type 0..6.
CREATE TABLE PaymentForm (
    PaymentFormId SERIAL PRIMARY KEY, IsActive INT, Name VARCHAR(60), Type INT, CardPaymentService VARCHAR(100),
    IsChangeAllowed INT, IsAuthorization INT, ExternalId VARCHAR(60), Ordinal INT, Creation TIMESTAMP,
    LastUpdate TIMESTAMP);

CREATE TABLE PosPaymentForm (
    PosId INT NOT NULL, PaymentFormId INT NOT NULL, IsActive INT, Creation TIMESTAMP, LastUpdate TIMESTAMP,
    PRIMARY KEY (PosId, PaymentFormId));

CREATE TABLE PersonType (
    PersonTypeId SERIAL PRIMARY KEY, Name VARCHAR(100), IsActive INT, Description VARCHAR(255),
    ExternalId VARCHAR(60), ExtCentrTypOsId VARCHAR(60), LastUpdate TIMESTAMP);

CREATE TABLE CustomerPersonType (CustomerId INT NOT NULL, PersonTypeId INT NOT NULL, PRIMARY KEY (CustomerId, PersonTypeId));

CREATE TABLE PointsRule (RuleId SERIAL PRIMARY KEY, ExternalId VARCHAR(60), Type INT);
CREATE TABLE PointsRuleParam (ParamId SERIAL PRIMARY KEY, RuleId INT, ParamType INT, Param1 INT, Param2 VARCHAR(255));

CREATE TABLE Receipt (PosId INT NOT NULL, ReceiptId INT NOT NULL, Type INT, PRIMARY KEY (PosId, ReceiptId));
CREATE TABLE DocExt (PosId INT NOT NULL, ReceiptId INT NOT NULL, PRIMARY KEY (PosId, ReceiptId));

-- One description is stored in 255-character parts ordered by Ordinal.
CREATE TABLE ReceiptDescription (
    PosId INT NOT NULL, ReceiptId INT NOT NULL, DescType INT NOT NULL, Ordinal INT NOT NULL,
    Description VARCHAR(255), PRIMARY KEY (PosId, ReceiptId, DescType, Ordinal));

CREATE TABLE ReceiptItemRule (
    RuleId INT NOT NULL, PosId INT NOT NULL, ReceiptItemId INT NOT NULL, ReceiptId INT NOT NULL, Type INT NOT NULL,
    ReceiptPointsOrdinal INT NOT NULL, Number1 DECIMAL(19,4), Number2 DECIMAL(19,4), Number3 DECIMAL(19,4),
    Number4 DECIMAL(19,4), Int1 INT, Int2 INT, Str1 VARCHAR(255),
    PRIMARY KEY (RuleId, PosId, ReceiptItemId, ReceiptId, Type, ReceiptPointsOrdinal));

CREATE TABLE ReceiptPayment (
    PaymentFormId INT NOT NULL, CurrencyId INT NOT NULL, PosId INT NOT NULL, ReceiptId INT NOT NULL,
    Value DECIMAL(19,4), ValueInCurrency DECIMAL(19,4), Change DECIMAL(19,4), ChangeInCurrency DECIMAL(19,4),
    Description VARCHAR(255), PRIMARY KEY (PaymentFormId, CurrencyId, PosId, ReceiptId));

CREATE TABLE Category (
    CategoryId SERIAL PRIMARY KEY, Name VARCHAR(100), IsActive INT, ExternalId VARCHAR(60), Creation TIMESTAMP,
    LastUpdate TIMESTAMP);
CREATE TABLE CategoryValue (
    CategoryValueId SERIAL PRIMARY KEY, CategoryId INT, Name VARCHAR(100), ExternalId VARCHAR(60), IsActive INT);
CREATE TABLE Product (ProductId SERIAL PRIMARY KEY, LastUpdate TIMESTAMP);
CREATE TABLE ProductCategoryValue (ProductId INT NOT NULL, CategoryValueId INT NOT NULL, PRIMARY KEY (ProductId, CategoryValueId));

CREATE TABLE Store (StoreId SERIAL PRIMARY KEY, Name VARCHAR(100), Number INT, Creation TIMESTAMP, LastUpdate TIMESTAMP);

-- Consents a person type asks for (Required 1 - obligatory), in Ordinal order.
CREATE TABLE ConsentForm (
    PersonTypeId INT NOT NULL, ConsentId INT NOT NULL, Ordinal INT, Required INT, PRIMARY KEY (PersonTypeId, ConsentId));
