-- M/platform exchange (pl.com.galnolix.mplatform.TMPLatformDb): per-shop M/platform settings.
-- Single-shop mode keeps the same values in Konfig, group 'MPlatform' (McuId, DomyslnyNumerKasy, CryptoKey, Token).
CREATE TABLE MPlatformSklep (
    KontrId INT PRIMARY KEY,          -- shop as a contractor of the central PCM database
    MagId INT NOT NULL,
    NrSklepu INT NOT NULL,            -- shop number in PC-Market
    Nazwa VARCHAR(255),
    Centralny INT DEFAULT 0,          -- 1 = central warehouse (listed only on request)
    Nip VARCHAR(40),
    McuId VARCHAR(8),                 -- M/platform shop id (empty = shop left out)
    DomyslnyNumerKasy VARCHAR(4),
    CryptoKey VARCHAR(200),
    Token VARCHAR(2000)
);
