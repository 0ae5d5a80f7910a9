/*
 * Serves a JAX-RS "images" resource that returns image metadata and pixel data as hand-built JSON
 * text for a viewer client. The metadata endpoints look up a metadata service and a virtual file
 * system service through JNDI on every call, map the numeric image id to a file reference and read
 * an OME metadata tree from it. The pixel endpoints use an image access service handle kept in the
 * HTTP session under a fixed key, so requests in one session share one handle; connect restores it
 * from the session or looks it up and stores it there. When a pixel call throws
 * NoSuchEJBException, the handle is cleared from both the field and the session and the request is
 * dispatched again, so a fresh handle is looked up.
 */
package fr.callalin.mri.wide.services;

import fr.callalin.mri.cicero.imageDatabase.virtualFilesystem.FileReference;
import fr.callalin.mri.imageaccess.NonExistentChannelException;
import fr.callalin.mri.service.imageDatabase.ImageAccessService;
import fr.callalin.mri.service.imageDatabase.MetadataService;
import fr.callalin.mri.service.virtualfileSystem.VirtualFileSystemService;

import javax.ejb.EJB;
import javax.ejb.NoSuchEJBException;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import ome.xml.model.OME;

@Path("images")
@Produces("text/plain")
public class ImageResource {
	/**
	 * Session attribute name for the image access handle; connect, the close message and every
	 * retry path read or reset the same key.
	 */
	private static final String IMAGE_ACCESS_BEAN_KEY = "IMAGE_ACCESS_BEAN_KEY";
	/**
	 * May be injected by the container, but connect replaces it with the session's handle, so
	 * after a connect it holds the per-session service.
	 */
	@EJB
	ImageAccessService imageAccess;
	/**
	 * Set only by connectMetadataService, which runs a fresh lookup on each metadata request.
	 */
	MetadataService  metadataService;
	VirtualFileSystemService fileService;
	/**
	 * Injected per request and used only to reach the HTTP session.
	 */
	@Context HttpServletRequest request;
	
	/**
	 * "openconnection" connects only if no handle is held yet; "closeconnection" disconnects the
	 * session's handle and invalidates the session, so the next connect starts from an empty
	 * session. Any other message just returns 200 with no body.
	 */
	@GET
	@Path("{msg}")
	@Produces(MediaType.APPLICATION_JSON)
	public Response manageConnection(@PathParam("msg")String msg){
		if (msg.equals("openconnection")){
			if (imageAccess==null){
				System.out.println("Wide viewer open connection");
				connect();
			}
		}
		if (msg.equals("closeconnection")){
			System.out.println("Wide viewer close connection");
			HttpSession session = request.getSession();
			// Reads the session copy rather than trusting the field, so the handle disconnected is
			// the one this session owns.
			imageAccess = (ImageAccessService) session.getAttribute(IMAGE_ACCESS_BEAN_KEY);
			if (imageAccess!=null)imageAccess.disconnect();
			session.invalidate();
		}
		return Response.ok().build();
	}
	
	/**
	 * Returns one width and one height per image in the metadata, in list order; for example, two
	 * images of 512x400 and 256x200 give {"width":[512,256],"height":[400,200]}.
	 */
	@GET
	@Path("{dimensions}/{imageId}")
	@Produces(MediaType.APPLICATION_JSON)
	public Response getDimensions(@PathParam("imageId") Long imageId) {
		connectMetadataService();
		FileReference fileReference = fileService.getFileReference(imageId);
		OME metadata = metadataService.getMetadata(fileReference);
		StringBuilder builder = new StringBuilder("{");
		builder.append("\"width\":[");
		// A single image is appended directly, with no trailing comma to remove.
		if (metadata.sizeOfImageList()==1){
			builder.append(metadata.getImage(0).getPixels().getSizeX().getValue());
		}
		else{
			for(int i=0;i<metadata.sizeOfImageList();i++){
				builder.append(metadata.getImage(i).getPixels().getSizeX().getValue());
				builder.append(",");
			}
			// Removes the comma left after the loop's last value.
			builder.deleteCharAt(builder.length()-1);			
		}	
    	builder.append("],");
    	
    	builder.append("\"height\":[");
		if (metadata.sizeOfImageList()==1){
			builder.append(metadata.getImage(0).getPixels().getSizeY().getValue());
		}
		else{
			for(int i=0;i<metadata.sizeOfImageList();i++){
				builder.append(metadata.getImage(i).getPixels().getSizeY().getValue());
				builder.append(",");
			}
			builder.deleteCharAt(builder.length()-1);			
		}
		builder.append("]}");
		return Response.ok(builder.toString()).build();
	}

	/**
	 * Lists the Z positions of the first image's planes in plane order, for example [0.0,1.5,3.0],
	 * or [0] when none are found.
	 */
	@GET
	@Path("planes/{imageId}")
	@Produces(MediaType.APPLICATION_JSON)
	public Response getPlanes(@PathParam("imageId") Long imageId) {
		connectMetadataService();
		FileReference fileReference = fileService.getFileReference(imageId);
		OME metadata = metadataService.getMetadata(fileReference);
		
		StringBuilder builder = new StringBuilder("[");
		// positionZ
		int i=0;
		while (i<metadata.getImage(0).getPixels().sizeOfPlaneList()) {
			Double d = metadata.getImage(0).getPixels().getPlane(i).getPositionZ();
			// Stops at the first plane lacking a Z position, so later planes are not reported even
			// if they have one.
			if (d==null)break;
			builder.append(d); builder.append(",");
			i++;
		}	
		// With no value appended this removes the opening bracket instead, which does not matter
		// because the builder is replaced just below in that case.
		builder.deleteCharAt(builder.length()-1);
		builder.append("]");
		
		// no plane, or none with a Z position
		if (i==0){
			builder=new StringBuilder();
			builder.append("[0]");
		}
		return Response.ok(builder.toString()).build();
	}
	
	/**
	 * Lists the calibrated magnification of each objective of the first instrument only, in list
	 * order.
	 */
	@GET
	@Path("objectivesmagnifications/{imageId}")
	@Produces(MediaType.APPLICATION_JSON)
	public Response getObjectivesMagnifications(@PathParam("imageId") Long imageId) {
		connectMetadataService();
		FileReference fileReference = fileService.getFileReference(imageId);
		OME metadata = metadataService.getMetadata(fileReference);
		
		StringBuilder builder = new StringBuilder("[");
		int i=0;
		// an image without an instrument (a JPEG, a TIFF stack) has no objective
		while (metadata.sizeOfInstrumentList() > 0 && i<metadata.getInstrument(0).sizeOfObjectiveList()) {
			String s = metadata.getInstrument(0).getObjective(i).getCalibratedMagnification().toString();
			// Drops a trailing ".0" so whole magnifications print as integers: 40.0 becomes 40,
			// while 1.25 stays as it is.
			if(s.endsWith(".0"))s=s.substring(0, s.length()-2);
			builder.append(s); builder.append(",");
			i++;
		}	
		// Without this guard an empty list would lose its opening bracket; with it the result is
		// [].
		if (i > 0)
			builder.deleteCharAt(builder.length()-1);
		builder.append("]");

		return Response.ok(builder.toString()).build();
	}
	
	/**
	 * Both services are looked up by their interface's fully qualified name. A naming failure is
	 * only printed, leaving the fields as they were, which is null if no earlier lookup succeeded.
	 */
	private void connectMetadataService() {
		try {
			InitialContext context = new InitialContext();
			metadataService = (MetadataService) context.lookup(MetadataService.class.getName());
			fileService=(VirtualFileSystemService) context.lookup(VirtualFileSystemService.class.getName());
		} catch (NamingException e) {
			e.printStackTrace();
		}
	}


	/**
	 * Returns a whole plane as {"min":a,"max":b,"values":[...]}, for example
	 * {"min":0,"max":255,"values":[10,20,30]}. The {type} segment is matched by the path but not
	 * read here.
	 */
	@GET
	@Path("{imageId}/{frameIndex}/{sliceIndex}/{channel}/{type}")
	@Produces(MediaType.APPLICATION_JSON)
	public Response getPixelsAsIntArray(@PathParam("imageId") Long imageId, @PathParam("frameIndex") Integer frameIndex, @PathParam("sliceIndex") Integer sliceIndex, @PathParam("channel") Integer channel) {
		if (imageAccess==null){
			connect();
		}
		int[] pixels = null;
		int[] minMax=null;
		try {
			pixels = imageAccess.getPixelsAsIntArray(imageId, frameIndex, sliceIndex, channel);
			minMax= imageAccess.getMinMaxValueAsInt(imageId, frameIndex, sliceIndex, channel);
		} 	catch( NoSuchEJBException e){
			System.out.println("no such ejb exception");
			// Clears both the field and the session copy, so the connect in the recursive call
			// performs a new JNDI lookup instead of reusing the failed handle.
			imageAccess=null;
			request.getSession().setAttribute(IMAGE_ACCESS_BEAN_KEY, null);
			return getPixelsAsIntArray(imageId, frameIndex, sliceIndex, channel);
		}
		catch (NonExistentChannelException e) {}

		StringBuilder builder = new StringBuilder("{");
		builder.append("\"min\":"+minMax[0]+",");
		builder.append("\"max\":"+minMax[1]+",");
		builder.append("\"values\":[");
		for (int i = 0; i < pixels.length; i++) {
			builder.append(pixels[i]);
			builder.append(',');
		}
		// Drops the comma after the last pixel value.
		builder.deleteCharAt(builder.length() - 1);
		builder.append("]}");
		return Response.ok(builder.toString()).build();
	}
	
	/**
	 * Fetches square tile (i, j) of side tileSize with an integer scale factor. The origin is
	 * i*tileSize, j*tileSize, so i=2, j=1 with tileSize=256 reads the 256x256 region starting at
	 * 512, 256. The type segment is accepted, but the int path is used regardless.
	 */
	@GET
	@Path("{imageId}/{frameIndex}/{sliceIndex}/{channel}/{type}/{i}/{j}/{tileSize}/{scaleFactor}")
	@Produces(MediaType.APPLICATION_JSON)
	public Response getPixelsArrayInterval(@PathParam("imageId") Long imageId, @PathParam("frameIndex") Integer frameIndex, @PathParam("sliceIndex") Integer sliceIndex, @PathParam("channel") Integer channel, @PathParam("i") Integer i, @PathParam("j") Integer j, @PathParam("tileSize") Integer tileSize, @PathParam("scaleFactor") Integer scaleFactor, @PathParam("type") String type) {
		if (imageAccess==null){
			connect();
		}
		int[] pixels = null;
		int[] minMax=null;
		try {
			pixels = imageAccess.getPixelsAsIntArrayInterval(imageId, frameIndex, sliceIndex, channel,i*tileSize,j*tileSize,tileSize,tileSize,scaleFactor);
			minMax= imageAccess.getMinMaxValueAsInt(imageId, frameIndex, sliceIndex, channel);
		} catch (NonExistentChannelException e) {
			e.printStackTrace();
		}

		StringBuilder builder = new StringBuilder("{");
		builder.append("\"min\":"+minMax[0]+",");
		builder.append("\"max\":"+minMax[1]+",");
		builder.append("\"values\":[");
		for (int k = 0; k < pixels.length; k++) {
			builder.append(pixels[k]);
			builder.append(',');
		}
		builder.deleteCharAt(builder.length() - 1);
		builder.append("]}");
		return Response.ok(builder.toString()).build();
	}

	/**
	 * Same tile addressing as above, plus a series index and a float scale factor, with routing on
	 * type: "int" and "float" pick their own helpers, and any other value falls to the byte
	 * helper. The helpers' retry paths call back into this method, so the routing is repeated
	 * after reconnecting.
	 */
	@GET
	@Path("{imageId}/{frameIndex}/{sliceIndex}/{channel}/{type}/{i}/{j}/{tileSize}/{scaleFactor}/{serie}")
	@Produces(MediaType.APPLICATION_JSON)
	public Response getPixelsArrayInterval(@PathParam("imageId") Long imageId, @PathParam("frameIndex") Integer frameIndex, @PathParam("sliceIndex") Integer sliceIndex, @PathParam("channel") Integer channel, @PathParam("type") String type, @PathParam("i") Integer i, @PathParam("j") Integer j, @PathParam("tileSize") Integer tileSize, @PathParam("scaleFactor") Float scaleFactor, @PathParam("serie") Integer serie) {
		if (imageAccess==null){
			connect();
		}
		switch (type) {
		case "int":
			return getPixelsAsIntArrayInterval(imageId,frameIndex,sliceIndex,channel,type,i,j,tileSize,scaleFactor,serie);
		case "float":
			return getPixelsAsFloatArrayInterval(imageId, frameIndex, sliceIndex, channel, i, j, tileSize, scaleFactor, serie);
		default:
			return getPixelsAsByteArrayInterval(imageId, frameIndex, sliceIndex, channel, type, i, j, tileSize, scaleFactor, serie);
		}
	}
	
	/**
	 * Returns the tile as floats, with float min and max. After NoSuchEJBException it re-enters
	 * the dispatcher with type "float", which leads back here with a fresh handle.
	 */
	private Response getPixelsAsFloatArrayInterval(Long imageId, Integer frameIndex, Integer sliceIndex, Integer channel, Integer i, Integer j, Integer tileSize, Float scaleFactor, Integer serie){
		if (imageAccess==null){
			connect();
		}
		float[] pixels = null;
		float[] minMax=null;
		try {
			pixels = imageAccess.getPixelsAsFloatArrayInterval(imageId, frameIndex, sliceIndex, channel,i*tileSize,j*tileSize,tileSize,tileSize,scaleFactor,serie);
			minMax= imageAccess.getMinMaxValueAsFloat(imageId, frameIndex, sliceIndex, channel);
		} catch (NoSuchEJBException e){
			System.out.println("no such ejb exception");
			try {
				// Waits four seconds before retrying; an interrupt is only printed and the retry
				// still goes ahead.
				Thread.sleep(4000);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}
			imageAccess=null;
			request.getSession().setAttribute(IMAGE_ACCESS_BEAN_KEY, null);
			return getPixelsArrayInterval(imageId, frameIndex, sliceIndex, channel, "float", i, j, tileSize, scaleFactor, serie);

		}

		StringBuilder builder = new StringBuilder("{");
		builder.append("\"min\":"+minMax[0]+",");
		builder.append("\"max\":"+minMax[1]+",");
		builder.append("\"values\":[");
		for (int k = 0; k < pixels.length; k++) {
			builder.append(pixels[k]);
			builder.append(',');
		}
		builder.deleteCharAt(builder.length() - 1);
		builder.append("]}");
		return Response.ok(builder.toString()).build();
	}

	/**
	 * Returns the tile as bytes. The min and max come back as a short array, so they are printed
	 * from that array, not from the bytes.
	 */
	private Response getPixelsAsByteArrayInterval(Long imageId, Integer frameIndex, Integer sliceIndex, Integer channel, String type, Integer i, Integer j, Integer tileSize, Float scaleFactor, Integer serie){
		if (imageAccess==null){
			connect();
		}
		byte[] pixels = null;
		short[] minMax=null;
		try {
			pixels = imageAccess.getPixelsAsByteArrayInterval(imageId, frameIndex, sliceIndex, channel,i*tileSize,j*tileSize,tileSize,tileSize,scaleFactor,serie);
			minMax= imageAccess.getMinMaxValueAsByte(imageId, frameIndex, sliceIndex, channel);
		} catch (NoSuchEJBException e){
			System.out.println("no such ejb exception");
			try {
				Thread.sleep(4000);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}
			imageAccess=null;
			request.getSession().setAttribute(IMAGE_ACCESS_BEAN_KEY, null);
			// Passes the original type back, so the dispatcher again reaches this byte helper.
			return getPixelsArrayInterval(imageId, frameIndex, sliceIndex, channel, type, i, j, tileSize, scaleFactor, serie);

		}

		StringBuilder builder = new StringBuilder("{");
		builder.append("\"min\":"+minMax[0]+",");
		builder.append("\"max\":"+minMax[1]+",");
		builder.append("\"values\":[");
		for (int k = 0; k < pixels.length; k++) {
			// bytes are sent as unsigned values
			builder.append((short)pixels[k]&0xFF);
			builder.append(',');
		}
		builder.deleteCharAt(builder.length() - 1);
		builder.append("]}");
		return Response.ok(builder.toString()).build();
	}
	
	/**
	 * Integer version of the tile fetch for the path with a series index, with the same JSON shape
	 * and the same reconnect-and-retry behaviour as the float and byte helpers.
	 */
	private Response getPixelsAsIntArrayInterval(Long imageId, Integer frameIndex, Integer sliceIndex, Integer channel, String type, Integer i, Integer j, Integer tileSize, Float scaleFactor, Integer serie){
		if (imageAccess==null){
			connect();
		}
		int[] pixels = null;
		int[] minMax=null;
		try {
			pixels = imageAccess.getPixelsAsIntArrayInterval(imageId, frameIndex, sliceIndex, channel,i*tileSize,j*tileSize,tileSize,tileSize,scaleFactor,serie);
			minMax= imageAccess.getMinMaxValueAsInt(imageId, frameIndex, sliceIndex, channel);
		} catch (NonExistentChannelException e) {
			e.printStackTrace();
		}
		catch (NoSuchEJBException e){
			System.out.println("no such ejb exception");
			try {
				Thread.sleep(4000);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}
			imageAccess=null;
			request.getSession().setAttribute(IMAGE_ACCESS_BEAN_KEY, null);
			return getPixelsArrayInterval(imageId, frameIndex, sliceIndex, channel, type, i, j, tileSize, scaleFactor, serie);

		}

		StringBuilder builder = new StringBuilder("{");
		builder.append("\"min\":"+minMax[0]+",");
		builder.append("\"max\":"+minMax[1]+",");
		builder.append("\"values\":[");
		for (int k = 0; k < pixels.length; k++) {
			builder.append(pixels[k]);
			builder.append(',');
		}
		builder.deleteCharAt(builder.length() - 1);
		builder.append("]}");
		return Response.ok(builder.toString()).build();
	}
	
	/**
	 * Prefers the handle stored in the session, and only when that is absent looks one up through
	 * JNDI and stores it, so later requests in the same session reuse it. A naming failure is
	 * printed and leaves the field null.
	 */
	private void connect() {
		HttpSession session = request.getSession();
		imageAccess = (ImageAccessService) session.getAttribute(IMAGE_ACCESS_BEAN_KEY);   
		if (imageAccess==null){ 
			try {
				imageAccess= (ImageAccessService)new InitialContext().lookup(ImageAccessService.class.getName());
				// Storing the handle here is what lets manageConnection find and disconnect it on
				// close.
				session.setAttribute(IMAGE_ACCESS_BEAN_KEY, imageAccess);
			} catch (NamingException e) {
				e.printStackTrace();
			}
		}
	}
}
