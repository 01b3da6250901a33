/*
 * Holds one tariff as a string id and a string display name, each readable and replaceable through
 * its getter and setter.
 */
package prinodor.taxi_order.tarif;

public class item_list_tarif {
	String id;
	String tarif;

	public item_list_tarif(String id,String tarif) {
		super();
		this.id = id;
		this.tarif = tarif;
		
	}

	public String getID() {
		return id;
	}
	public String getTarif() {
		return tarif;
	}
	public void setID(String id) {
	      this.id = id;
	}
	public void setTarif(String tarif) {
	      this.tarif = tarif;
	}
}
