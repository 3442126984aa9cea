-- PCM back-office database (Pcm72*/TPcm* classes). Names unquoted, so any spelling of a name
-- matches. Flags INT (compared with =1), amounts DECIMAL(19,4), identity keys SERIAL (lastval()).

CREATE TABLE Bank (
    BankId SERIAL PRIMARY KEY, Nazwa VARCHAR(100), Adres VARCHAR(255), Aktywny INT, Zmiana TIMESTAMP,
    CentrBankId INT, NrRozliBank VARCHAR(40));

CREATE TABLE Fraza (
    FrazaId SERIAL PRIMARY KEY, Tekst VARCHAR(255), Typ INT, PoziomCen INT, Aktywny INT, Zmiana TIMESTAMP,
    CentrFrazaId INT);

CREATE TABLE SklepFraza (
    SklepId INT NOT NULL, SklepFrazaId INT NOT NULL, FrazaId INT, Tekst VARCHAR(255), Typ INT, PoziomCen INT,
    Aktywny INT, Zmiana TIMESTAMP, PRIMARY KEY (SklepId, SklepFrazaId));

-- RolaId is given by the code (max+1, at least 9), not by the database.
CREATE TABLE Rola (
    RolaId INT PRIMARY KEY, Typ INT, Aktywna INT, Nazwa VARCHAR(60), Zmiana TIMESTAMP, Domyslna INT,
    CentrRolaId INT, UprawnieniaZRoli INT);

CREATE TABLE SklepRola (
    SklepRolaId INT NOT NULL, SklepId INT NOT NULL, Typ INT, Aktywna INT, Nazwa VARCHAR(60), Zmiana TIMESTAMP,
    Domyslna INT, CentrRolaId INT, UprawnieniaZRoli INT, PRIMARY KEY (SklepRolaId, SklepId));

CREATE TABLE RolaUprawnienie (
    RolaId INT NOT NULL, Rodzaj INT NOT NULL, Jest INT, PRIMARY KEY (RolaId, Rodzaj));

CREATE TABLE SklepRolaUprawnienie (
    SklepId INT NOT NULL, SklepRolaId INT NOT NULL, Rodzaj INT NOT NULL, Jest INT,
    PRIMARY KEY (SklepRolaId, SklepId, Rodzaj));

CREATE TABLE Uzytkownik (
    UzId SERIAL PRIMARY KEY, Nazwa VARCHAR(60), Rola INT, RolaKasjera INT, Aktywny INT, NrKasjera INT);

CREATE TABLE Sesja (
    SesjaId SERIAL PRIMARY KEY, UzId INT, Stanowisko VARCHAR(60), TypAplikacji INT, Wersja VARCHAR(40));

CREATE TABLE Sklep (SklepId INT PRIMARY KEY, Numer INT, Aktywny INT);

CREATE TABLE SklepKasa (
    SklepId INT NOT NULL, SklepKasaId INT NOT NULL, SklepMagId INT, Numer INT, Nazwa VARCHAR(60), Rodzaj INT,
    Typ VARCHAR(40), Aktywny INT, Stanowisko VARCHAR(60), NrUnikatowy VARCHAR(60),
    PRIMARY KEY (SklepId, SklepKasaId));

CREATE TABLE Towar (
    TowId SERIAL PRIMARY KEY, Nazwa VARCHAR(255), Skrot VARCHAR(60), Kod VARCHAR(40), Indeks1 VARCHAR(40),
    Indeks2 VARCHAR(40), AsId INT, JMId INT, TypTowaru INT, Stawka INT, BlokZmian INT, CenaOtwarta INT,
    CenaDet DECIMAL(19,4), CenaEw DECIMAL(19,4), CenaHurt DECIMAL(19,4), CenaNoc DECIMAL(19,4),
    CenaDod DECIMAL(19,4), Aktywny INT, Zmiana TIMESTAMP);

CREATE TABLE SklepFlagi (SklepId INT NOT NULL, TowId INT NOT NULL, BlokZmian INT, PRIMARY KEY (SklepId, TowId));

CREATE TABLE KodDod (TowId INT NOT NULL, Kod VARCHAR(40) NOT NULL, IleWKodzie DECIMAL(19,4));

CREATE TABLE Istw (TowId INT NOT NULL, MagId INT NOT NULL, StanMag DECIMAL(19,4), CenaMag DECIMAL(19,4), PRIMARY KEY (TowId, MagId));

CREATE TABLE SkladnikWzorca (
    SkWzId SERIAL PRIMARY KEY, TowIdWzorca INT, Nazwa VARCHAR(255), Kolejnosc INT, Ilosc DECIMAL(19,4),
    Cena DECIMAL(19,4), Obowiazkowy INT, Aktywny INT, Zmiana TIMESTAMP, CentrSkWzId INT, WyborWielu INT,
    CzyDodatek INT, RozneCeny INT, WyliczenieCeny INT);

-- Recipes: the pattern's incoming product has IloscPlus, its ingredients IloscMinus. Shop prices in SklepTowar.
CREATE TABLE Wzorzec (WzId SERIAL PRIMARY KEY, Nazwa VARCHAR(255), TypWzorca INT, Automatyczny INT, Aktywny INT);
CREATE TABLE PozWzorca (
    WzId INT NOT NULL, Kolejnosc INT NOT NULL, TowId INT, IloscPlus DECIMAL(19,4), IloscMinus DECIMAL(19,4),
    PRIMARY KEY (WzId, Kolejnosc));
CREATE TABLE SklepTowar (SklepId INT NOT NULL, TowId INT NOT NULL, CenaDet DECIMAL(19,4), PRIMARY KEY (SklepId, TowId));

CREATE TABLE TowarSkladnika (SkWzId INT NOT NULL, TowId INT NOT NULL, PRIMARY KEY (SkWzId, TowId));

-- Documents. Stawka: -1 tax-free, -3 technical zero.
CREATE TABLE Dok (
    DokId SERIAL PRIMARY KEY, TypDok INT, Data TIMESTAMP, DataDod TIMESTAMP, TerminPlat INT,
    Zmiana TIMESTAMP, Aktywny INT, NrDok VARCHAR(60), UzId INT, MagId INT, Opcja1 INT, Opcja2 INT, Opcja3 INT,
    Opcja4 INT, Param1 INT, Param3 INT, PoziomCen INT, CenyZakBrutto INT, CenySpBrutto INT,
    Netto DECIMAL(19,4), Podatek DECIMAL(19,4), Razem DECIMAL(19,4), NettoDet DECIMAL(19,4),
    PodatekDet DECIMAL(19,4), NettoMag DECIMAL(19,4), PodatekMag DECIMAL(19,4), Kwota1 DECIMAL(19,4),
    Kwota2 DECIMAL(19,4), Kwota11 DECIMAL(19,4));

CREATE TABLE DokKasa (DokId INT PRIMARY KEY, KasaId INT);
CREATE TABLE DokKontr (DokId INT PRIMARY KEY, KontrId INT);
CREATE TABLE DokDodKth (DokId INT NOT NULL, KontrId INT, Znaczenie INT NOT NULL, PRIMARY KEY (DokId, Znaczenie));
CREATE TABLE Zaleznosc (DokId INT NOT NULL, PoprzedniDokId INT NOT NULL, PRIMARY KEY (DokId, PoprzedniDokId));

CREATE TABLE Kasa (
    KasaId SERIAL PRIMARY KEY, Numer INT, MagId INT, Stanowisko VARCHAR(60), Nazwa VARCHAR(60));

-- Znaczenie: 16 link key, 17 description, 28 number, 88 contractor, 110 lock, 119 accepted, 177 name.
CREATE TABLE TekstDok (DokId INT NOT NULL, Znaczenie INT NOT NULL, Tekst VARCHAR(1000), PRIMARY KEY (DokId, Znaczenie));
CREATE TABLE TekstPoz (
    DokId INT NOT NULL, Kolejnosc INT NOT NULL, Znaczenie INT NOT NULL, Tekst VARCHAR(1000),
    PRIMARY KEY (DokId, Kolejnosc, Znaczenie));

CREATE TABLE PozDok (
    DokId INT NOT NULL, Kolejnosc INT NOT NULL, NrPozycji INT, TowId INT, TypPoz INT, PoziomCen INT, Metoda INT,
    TypTowaru INT, Stawka INT, CenaDomyslna DECIMAL(19,4), CenaPrzedRab DECIMAL(19,4), RabatProc DECIMAL(19,4),
    CenaPoRab DECIMAL(19,4), Wartosc DECIMAL(19,4), CenaDet DECIMAL(19,4), CenaMag DECIMAL(19,4),
    IleWZgrzewce DECIMAL(19,4), IloscPlus DECIMAL(19,4), IloscMinus DECIMAL(19,4), Netto DECIMAL(19,4),
    Podatek DECIMAL(19,4), PRIMARY KEY (DokId, Kolejnosc));

CREATE TABLE RegulaPozDokSzczeg (
    DokId INT NOT NULL, Kolejnosc INT NOT NULL, RegulaId INT NOT NULL, Typ INT NOT NULL,
    KolejnoscRegulaDok INT NOT NULL, Wartosc1 DECIMAL(19,4), Wartosc2 DECIMAL(19,4), Wartosc3 DECIMAL(19,4),
    Wartosc4 DECIMAL(19,4), Tekst VARCHAR(255), Opcja1 INT, Opcja2 INT,
    PRIMARY KEY (DokId, Kolejnosc, RegulaId, Typ, KolejnoscRegulaDok));

CREATE TABLE SklepDok (
    SklepId INT NOT NULL, SklepDokId INT NOT NULL, TypDok INT, Data TIMESTAMP, SklepKasaId INT,
    PRIMARY KEY (SklepId, SklepDokId));
CREATE TABLE SklepTekstDok (
    SklepId INT NOT NULL, SklepDokId INT NOT NULL, Znaczenie INT NOT NULL, Tekst VARCHAR(1000),
    PRIMARY KEY (SklepId, SklepDokId, Znaczenie));

-- Receipts. CechyPar "T:... Z:... P:...", Kasjer "N:... I:...".
CREATE TABLE Paragon (
    ParId SERIAL PRIMARY KEY, KasaId INT, TypPar INT, DataCzas TIMESTAMP, CechyPar VARCHAR(255), IloscPoz INT,
    Kasjer VARCHAR(100), KodKarty VARCHAR(60), Bony DECIMAL(19,4), Czek DECIMAL(19,4), DodFPlat DECIMAL(19,4),
    Gotowka DECIMAL(19,4), InneFPlat DECIMAL(19,4), Przelew DECIMAL(19,4), Waluty DECIMAL(19,4),
    Rabat DECIMAL(19,4), Brutto DECIMAL(19,4), OpakWyd DECIMAL(19,4), OpakZwr DECIMAL(19,4), Nip VARCHAR(40),
    PodmiotPowiazany INT, ZmianaPkt INT);

CREATE TABLE PozPar (
    ParId INT NOT NULL, Kolejnosc INT NOT NULL, TowId INT, Stawka INT, Ilosc DECIMAL(19,4), Cena DECIMAL(19,4),
    Rabat DECIMAL(19,4), Wartosc DECIMAL(19,4), PRIMARY KEY (ParId, Kolejnosc));
CREATE TABLE ParWaluta (
    ParId INT NOT NULL, WalId INT NOT NULL, Kurs DECIMAL(19,4), WalKwota DECIMAL(19,4), ParKwota DECIMAL(19,4),
    PRIMARY KEY (ParId, WalId));
CREATE TABLE ParPunkty (ParId INT NOT NULL, Typ INT NOT NULL, Kwota DECIMAL(19,4), Kiedy TIMESTAMP, PRIMARY KEY (ParId, Typ));

-- Rules (promotions) and resources written by M/platform.
CREATE TABLE Regula (
    RegulaId SERIAL PRIMARY KEY, Typ INT, Nazwa VARCHAR(255), Aktywny INT, DataCzasOd TIMESTAMP,
    DataCzasDo TIMESTAMP, Priorytet INT, Int1 INT, Str2 VARCHAR(255), Zmiana TIMESTAMP, Usunieto TIMESTAMP);
-- RegulaKod: Param1 1 = discounted, Param2 quantity for the discount, Param3 discount, Param4 PromoMix set number.
CREATE TABLE RegulaKod (
    RegulaId INT NOT NULL, Kod VARCHAR(60) NOT NULL, TowId INT, Param1 INT, Param2 DECIMAL(19,4), Param3 DECIMAL(19,4),
    Param4 INT);
-- RegulaParam Typ: 51 advertisement, 52 item description, 90 mode, 1000+ PromoMix sets ("weight|price").
CREATE TABLE RegulaParam (RegulaId INT NOT NULL, Typ INT NOT NULL, Param1 INT, Param2 VARCHAR(1000), PRIMARY KEY (RegulaId, Typ));
CREATE TABLE RegulaSklep (RegulaId INT NOT NULL, SklepId INT NOT NULL, Aktywny INT, Zmiana TIMESTAMP, PRIMARY KEY (RegulaId, SklepId));
CREATE TABLE RegulaPar (
    ParId INT NOT NULL, KolejnoscRegulaPar INT NOT NULL, RegulaId INT, Typ INT, Wartosc DECIMAL(19,4), KontoLojId INT,
    PRIMARY KEY (ParId, KolejnoscRegulaPar));
-- Rules used in a document: points (Wartosc) booked to a loyalty account.
CREATE TABLE RegulaDok (
    DokId INT NOT NULL, KolejnoscRegulaDok INT NOT NULL, RegulaId INT, Typ INT, Wartosc DECIMAL(19,4), KontoLojId INT,
    Data TIMESTAMP, PRIMARY KEY (DokId, KolejnoscRegulaDok));
CREATE TABLE KontoLoj (KontoLojId SERIAL PRIMARY KEY, KontrId INT, Punkty DECIMAL(19,4));
CREATE TABLE Kontrahent (KontrId SERIAL PRIMARY KEY, Nazwa VARCHAR(255), Punkty DECIMAL(19,4), Nip VARCHAR(40));
CREATE TABLE RegulaPozParSzczeg (
    ParId INT NOT NULL, Kolejnosc INT NOT NULL, KolejnoscRegulaPar INT NOT NULL, RegulaId INT,
    Wartosc1 DECIMAL(19,4), Wartosc2 DECIMAL(19,4), Wartosc3 DECIMAL(19,4), Wartosc4 DECIMAL(19,4), Tekst VARCHAR(255),
    Opcja1 INT, Opcja2 INT, PRIMARY KEY (ParId, Kolejnosc, KolejnoscRegulaPar));
-- Zasob: text Sciezka kept for row Id of table number Tabela (1120: M/platform printouts of a shop).
CREATE TABLE Zasob (Tabela INT NOT NULL, Id INT NOT NULL, Typ VARCHAR(60) NOT NULL, Sciezka VARCHAR(255), PRIMARY KEY (Tabela, Id, Typ));
CREATE TABLE Waluta (WalId SERIAL PRIMARY KEY, Kod VARCHAR(10));
CREATE TABLE DokWaluta (DokId INT NOT NULL, WalId INT NOT NULL, Kurs DECIMAL(19,4), WalKwota DECIMAL(19,4), PRIMARY KEY (DokId, WalId));
CREATE TABLE Konfig (ParGrupa VARCHAR(60) NOT NULL, ParNazwa VARCHAR(60) NOT NULL, ParWartosc VARCHAR(1000), PRIMARY KEY (ParGrupa, ParNazwa));
