/*
 * Holds a product's name, price and box flag, set by the constructor.
 */
package prinodor.taxi_order;

public class Product {
	
	String name;
	int price;
	boolean box;
	Product(String _describe, int _price, boolean _box ) {
		name = _describe;
		price = _price;
		box = _box;
	}
}
