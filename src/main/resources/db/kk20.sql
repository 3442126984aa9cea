-- KK20 central database (kk20db). Names unquoted, flags INT, amounts DECIMAL(19,4).

CREATE TABLE Shop (ShopId SERIAL PRIMARY KEY);
CREATE TABLE ShopGroup (GroupId SERIAL PRIMARY KEY);
CREATE TABLE ShopImport (Number INT NOT NULL, NumberInDay INT NOT NULL, PRIMARY KEY (Number, NumberInDay));

CREATE TABLE ShopGroupConfig (
    GroupId INT NOT NULL REFERENCES ShopGroup (GroupId), ParamGroup VARCHAR(60) NOT NULL, ParamName VARCHAR(60) NOT NULL,
    Ordinal INT NOT NULL, ParamValue VARCHAR(1000), LastUpdate TIMESTAMP,
    PRIMARY KEY (GroupId, ParamGroup, ParamName, Ordinal));
CREATE TABLE ShopConfig (
    ShopId INT NOT NULL REFERENCES Shop (ShopId), ParamGroup VARCHAR(60) NOT NULL, ParamName VARCHAR(60) NOT NULL,
    Ordinal INT NOT NULL, ParamValue VARCHAR(1000), LastUpdate TIMESTAMP,
    PRIMARY KEY (ShopId, ParamGroup, ParamName, Ordinal));

CREATE TABLE Product (ProductId SERIAL PRIMARY KEY, MonthLimit DECIMAL(19,4), IsActive INT, Creation TIMESTAMP, LastUpdate TIMESTAMP);

CREATE TABLE DiscountLevel (
    LevelNumber INT PRIMARY KEY, DiscountValue DECIMAL(19,4), DayLimit DECIMAL(19,4), MonthLimit DECIMAL(19,4),
    WeekLimit DECIMAL(19,4));

CREATE TABLE Customer (
    CustomerId SERIAL PRIMARY KEY, MoverIdJD VARCHAR(60), RefereeSurnameJD VARCHAR(100), ProposalStatusJD INT,
    AcceptanceProposalDescJD VARCHAR(255), ProposalDescJD VARCHAR(255), DiscountLevel INT, IsActive INT,
    Creation TIMESTAMP, LastUpdate TIMESTAMP);

CREATE TABLE CustomerShopJD (
    CustomerId INT NOT NULL REFERENCES Customer (CustomerId), ShopId INT NOT NULL REFERENCES Shop (ShopId),
    ShopIdJD INT, IsActive INT, Creation TIMESTAMP, LastUpdate TIMESTAMP, PRIMARY KEY (CustomerId, ShopId));

-- JDbLibDocProduct header and product tables (a header <T>Id serial, products keyed by <T>Id and product id).
CREATE TABLE Contract (
    ContractId SERIAL PRIMARY KEY, Name VARCHAR(100), Price DECIMAL(19,4), IsActive INT, Creation TIMESTAMP, LastUpdate TIMESTAMP);
CREATE TABLE ContractProduct (
    ContractId INT NOT NULL REFERENCES Contract (ContractId), ProductId INT NOT NULL, Price DECIMAL(19,4),
    Creation TIMESTAMP, LastUpdate TIMESTAMP, PRIMARY KEY (ContractId, ProductId));
