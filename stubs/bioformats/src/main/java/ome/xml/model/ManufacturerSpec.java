// Stand-in for ome.xml.model.ManufacturerSpec of the OME model (Bio-Formats ome-xml 4.4, schema 2012-06):
// manufacturer, model, serial and lot number of a piece of hardware.
package ome.xml.model;

public abstract class ManufacturerSpec extends AbstractOMEModelObject {

	private static final long serialVersionUID = 1L;

	private String manufacturer;
	private String model;
	private String serialNumber;
	private String lotNumber;

	public String getManufacturer() {
		return manufacturer;
	}

	public void setManufacturer(String manufacturer) {
		this.manufacturer = manufacturer;
	}

	public String getModel() {
		return model;
	}

	public void setModel(String model) {
		this.model = model;
	}

	public String getSerialNumber() {
		return serialNumber;
	}

	public void setSerialNumber(String serialNumber) {
		this.serialNumber = serialNumber;
	}

	public String getLotNumber() {
		return lotNumber;
	}

	public void setLotNumber(String lotNumber) {
		this.lotNumber = lotNumber;
	}
}
