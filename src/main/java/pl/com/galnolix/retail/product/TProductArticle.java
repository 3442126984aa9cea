package pl.com.galnolix.retail.product;

/**
 * Artykuł towaru (IProduct.getProductArticle).
 */
public class TProductArticle {
}
