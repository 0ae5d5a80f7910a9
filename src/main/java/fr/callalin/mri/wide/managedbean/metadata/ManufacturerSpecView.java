/*
 * Base view that passes lot number, manufacturer, model and serial number straight through to a
 * wrapped OME-XML ManufacturerSpec. DetectorView extends it and passes its detector as that spec.
 */
package fr.callalin.mri.wide.managedbean.metadata;

import ome.xml.model.ManufacturerSpec;

public class ManufacturerSpecView {
	
	/**
	 * Not copied: every setter below writes into this model object.
	 */
	private ManufacturerSpec manufacturerSpec;
	
	public ManufacturerSpecView(ManufacturerSpec manufacturerSpec){
		setManufacturerSpec(manufacturerSpec);
	}

	public ManufacturerSpec getManufacturerSpec() {
		return manufacturerSpec;
	}

	/**
	 * Replaces only this reference; a subclass that keeps its own reference to the same model
	 * object does not see the change.
	 */
	public void setManufacturerSpec(ManufacturerSpec manufacturerSpec) {
		this.manufacturerSpec = manufacturerSpec;
	}
	
	public String getLotNumber(){
		return getManufacturerSpec().getLotNumber();
	}
	
	public void setLotNumber(String lotNumber){
		getManufacturerSpec().setLotNumber(lotNumber);
	}
	
	public String getManufacturer(){
		return getManufacturerSpec().getManufacturer();
	}
	
	public void setManufacturer(String manufacturer){
		getManufacturerSpec().setManufacturer(manufacturer);
	}
	
	public String getModel(){
		return getManufacturerSpec().getModel();
	}
	
	public void setModel(String model){
		getManufacturerSpec().setModel(model);
	}
	
	public String getSerialNumber(){
		return getManufacturerSpec().getSerialNumber();
	}
	
	public void setSerialNumber(String serialNumber){
		getManufacturerSpec().setSerialNumber(serialNumber);
	}

}
