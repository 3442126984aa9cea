/*
 * Holds the table, column and foreign-key constraint names of the KK20 database as string
 * constants, grouped by table in nested classes, so queries and update code refer to one spelling
 * of each name. Two places also build DbFactory field definitions that pair a column name with an
 * SQL parameter type: the Product month limit, built once at class load, and the CustomerShopJD
 * field list, built on first request. ShopGroupConfig and ShopConfig share the same parameter
 * columns and differ only in the key column, GroupId or ShopId.
 */
package pl.com.galnolix.kk20db.updates;

import java.util.ArrayList;
import java.util.List;

import pl.com.galnolix.kk20db.DbFactory;
import pl.com.galnolix.sqldb.ISqlDbStatementBaseParam;
import pl.com.galnolix.udr.UdrStruct;

/**
 * KK20 database structure definition: table and column names.
 */
public class KK20DatabaseDefinition {

    /**
     * Table ShopImport
     */
    public static final class ShopImport {

        public static final String TABLE_NAME = "ShopImport";

        public static final String NUMBER = "Number";

        public static final String NUMBER_IN_DAY = "NumberInDay";
    }

    /**
     * Table ShopGroup
     */
    public static final class ShopGroup {

        public static final String TABLE_NAME = "ShopGroup";

        public static final String GROUP_ID = "GroupId";
    }

    /**
     * Table ShopGroupConfig
     */
    public static final class ShopGroupConfig {

        public static final String TABLE_NAME = "ShopGroupConfig";

        /**
         * Name of the foreign-key constraint, not a column; it sits next to the column names so
         * code that adds or drops the constraint uses the same text.
         */
        public static final String FK_SHOPGROUPCONFIG_REFERENCE_SHOPGROUP = "FK_SHOPGROUPCONFIG_REFERENCE_SHOPGROUP";

        public static final String GROUP_ID = "GroupId";

        public static final String PARAM_GROUP = "ParamGroup";

        public static final String PARAM_NAME = "ParamName";

        public static final String ORDINAL = "Ordinal";

        public static final String PARAM_VALUE = "ParamValue";

        public static final String LAST_UPDATE = "LastUpdate";
    }

    /**
     * Table ShopConfig
     */
    public static final class ShopConfig {

        public static final String TABLE_NAME = "ShopConfig";

        /**
         * Constraint name, like the one in ShopGroupConfig; ShopConfig rows are keyed by ShopId
         * where ShopGroupConfig rows are keyed by GroupId.
         */
        public static final String FK_SHOPCONFIG_REFERENCE_SHOP = "FK_SHOPCONFIG_REFERENCE_SHOP";

        public static final String SHOP_ID = "ShopId";

        public static final String PARAM_GROUP = "ParamGroup";

        public static final String PARAM_NAME = "ParamName";

        public static final String ORDINAL = "Ordinal";

        public static final String PARAM_VALUE = "ParamValue";

        public static final String LAST_UPDATE = "LastUpdate";

        /**
         * Predefined fields ShopConfig.
         */
        public static final class Fields {

            /**
             * Config section name containing export settings in the ShopConfig
             * table.
             */
            public static final String EXPORT_CONFIG_SECTION = "ExportConfig";
            /**
             * Next export type.
             */
            public static final String IS_FULL_NEXT_EXPORT = "IsFullNextExport";
        }
    }

    /**
     * Table Shop
     */
    public static final class Shop {

        public static final String TABLE_NAME = "Shop";

        public static final String SHOP_ID = "ShopId";

        public static final String Is = "ShopId";
    }

    /**
     * Product table columns.
     */
    public static final class Product {

        public static final String MONTH_LIMIT = "MonthLimit";
        /**
         * Built once when Product is first initialised; it reuses MONTH_LIMIT, so renaming the
         * column there also renames it here, typed as NUMBER.
         */
        public static final DbFactory.IFieldDefinition MONTH_LIMIT_FIELD = DbFactory.getFieldDefinition(MONTH_LIMIT, ISqlDbStatementBaseParam.ParamType.NUMBER);
    }

    /**
     * Table Customer.
     */
    public static final class Customer {

        /**
         * Holds the table name itself; this class has no TABLE_NAME constant, and the other
         * constants are Customer column names.
         */
        public static final String CUSTOMER = "Customer";
        public static final String CUSTOMER_ID = "CustomerId";
        public static final String MOVER_ID_JD = "MoverIdJD";
        public static final String REFEREE_SURNAME_JD = "RefereeSurnameJD";
        public static final String PROPOSAL_STATUS_JD = "ProposalStatusJD";
        public static final String ACCEPTANCE_PROPOSAL_DESC_JD = "AcceptanceProposalDescJD";
        public static final String PROPOSAL_DESC_JD = "ProposalDescJD";
        public static final String DISCOUNT_LEVEL = "DiscountLevel";

        /**
         * Table CustomerShopJD.
         */
        public static final class CustomerShopJD {

            /**
             * Table name under TABLE, as in DiscountLevel, not TABLE_NAME as in the Shop tables.
             */
            public static final String TABLE = "CustomerShopJD";
            public static final String CUSTOMER_ID = "CustomerId";
            public static final String SHOP_ID = "ShopId";
            public static final String SHOP_ID_UDR = "ShopIdJD";
            public static final String IS_ACTIVE = "IsActive";
            public static final String LAST_UPDATE = "LastUpdate";
            public static final String CREATION = "Creation";
            public static final String FK_CUSTOMERSHOPJD_REFERENCE_SHOP = "FK_CUSTOMERSHOPJD_REFERENCE_SHOP";
            public static final String FK_CUSTOMERSHOPJD_REFERENCE_CUSTOMER = "FK_CUSTOMERSHOPJD_REFERENCE_CUSTOMER";

            /**
             * Cache for getFields(); stays null until the first call fills it.
             */
            private static java.util.ArrayList<DbFactory.IFieldDefinition> fields; 
            
            /**
             * Builds the list on the first call and returns that same list on every later call. It
             * holds three definitions in this order: CustomerId and ShopId as INTEGER identifier
             * fields, then IsActive as a BOOLEAN field. ShopIdJD, LastUpdate and Creation are
             * named above but are not in the list.
             */
            public static final List<DbFactory.IFieldDefinition> getFields() {
                if (fields == null) {
                    fields = new ArrayList<DbFactory.IFieldDefinition>();
                    // Identifier definitions come from getIdFieldDefinition, while IsActive uses
                    // getFieldDefinition. The three-argument form also carries a UdrStruct field
                    // type, unlike the two-argument call used for Product.
                    fields.add(DbFactory.getIdFieldDefinition(CUSTOMER_ID, ISqlDbStatementBaseParam.ParamType.INTEGER, UdrStruct.FieldType.IDENTIFIER));
                    fields.add(DbFactory.getIdFieldDefinition(SHOP_ID, ISqlDbStatementBaseParam.ParamType.INTEGER, UdrStruct.FieldType.IDENTIFIER));
                    fields.add(DbFactory.getFieldDefinition(IS_ACTIVE, ISqlDbStatementBaseParam.ParamType.BOOLEAN, UdrStruct.FieldType.BOOLEAN));
                }
                return fields;
            }
        }
    }

    /**
     * Discount Level table.
     */
    public static final class DiscountLevel {

        public static final String TABLE = "DiscountLevel";
        public static final String LEVEL_NUMBER = "LevelNumber";
        public static final String DISCOUNT_VALUE = "DiscountValue";
        public static final String DAY_LIMIT = "DayLimit";
        public static final String MONTH_LIMIT = "MonthLimit";
        public static final String WEEK_LIMIT = "WeekLimit";
    }
}
