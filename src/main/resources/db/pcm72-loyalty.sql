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

-- M/platform receipt export (Pcm72Dok.readDokumentDlaMPlatform): fiscal data of a till document.
ALTER TABLE DokKasa ADD COLUMN NrRaportuDobowego INT;           -- daily (Z) report the document belongs to
ALTER TABLE DokKasa ADD COLUMN DataCzasTransakcji VARCHAR(14);  -- fiscal transaction time, yyyyMMddHHmmss
ALTER TABLE RegulaDok ADD COLUMN Opcja INT;                     -- uses of the rule on the document (M/platform usage count)
