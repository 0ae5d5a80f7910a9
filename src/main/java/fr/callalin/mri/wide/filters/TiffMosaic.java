/*
 * Makes sure a requested JPEG tile exists on the file server before letting the request for it
 * through. Inside one lock on the filter, it reads the tile parameters from the last segment of
 * the request URI into fields, looks up the file service through JNDI and creates the tiles folder
 * if needed. If the tile is missing, it runs ndpisplit on the source slide and moves the result
 * into the tiles folder under the requested name. The helper methods share per-request state
 * through instance fields, so the call order matters: parse, then look up, then set the path and
 * folder, then run the tool, then rename.
 */
package fr.callalin.mri.wide.filters;

import fr.callalin.mri.cicero.config.CiceroConfig;
import fr.callalin.mri.cicero.imageDatabase.virtualFilesystem.FileReference;
import fr.callalin.mri.service.virtualfileSystem.VirtualFileSystemService;
import fr.callalin.mri.util.logging.LoggingUtil;
import fr.callalin.mri.util.os.WindowsProxy;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.annotation.WebFilter;
import javax.servlet.http.HttpServletRequest;

/*
 * TiffMosaic is a web filter that builds missing JPEG tiles from NDPI files
 * with ndpisplit and keeps them in the tiles folder.
 */
@WebFilter(filterName = "TiffMosaic",  urlPatterns = {"/tiles/*" })
public class TiffMosaic implements Filter {

	private int fileReferenceId;
	private String zoomLevel;
	private int i;
	private int j;
	private int x;
	//x index
	private int y;
	//y index
	private int width = 512;
	//tile width
	private int height = 512;
	//tile height
	private int zIndex;
	//tile z index
	private int tiffIndex;
	private String fileName;
	private String filePath;
	private String fileServerRoot = CiceroConfig.newInstance().getFileserverRoot();
	private VirtualFileSystemService fileService;
	private FileReference fileReference;


	private String folder;


	public void destroy() {
		
	}

    public void doFilter(ServletRequest req, ServletResponse res, FilterChain chain) throws IOException, ServletException {
 
        // The container shares one filter instance across requests and every per-request value
        // lives in its fields, so this lock keeps concurrent requests from overwriting each
        // other's parameters.
        synchronized (this) {
        	fileName = extractFileName (((HttpServletRequest) req).getRequestURI());
        	parseFileName() ;
   	
        	connect();
        	init();
		    this.fileReference = this.fileService.getFileReference(getFileReferenceId());
			// tile already generated
        	if (new File(this.fileServerRoot+"/tiles/"+fileName).exists()) {
        		chain.doFilter(req, res);
        		return;
        	}
			// The reference link is relative to the file server root; renameFile looks for the
			// tool's output in the parent folder of this path.
			setFilePath(this.fileServerRoot + "/" + this.fileReference.getLink());			
			folder = new File(getFilePath()).getParent();
			//create the file mosaic using ndpisplit
			this.createJPEGTile();	
			renameFile();
			// The chain runs even if the tool produced nothing, in which case the tiles folder
			// still lacks the file.
			chain.doFilter(req, res);
        }

    }
	
	// mkdir creates only the last level, so the file server root must already exist.
	private  void init() {
		//verify is cache file and tiles repository is existing
	    if (!new File(this.fileServerRoot + "/" +  "tiles").exists() ) {
	    	new File(this.fileServerRoot + "/" +  "tiles").mkdir(); 
	    	
	    }
	
	}
	
	private void renameFile() {
		// ndpisplit naming rule file_i1j1.jpg so we rename to needed 
	    //file_x[NUMBER]_z[NUMBER]_i[NUMBER]j[NUMBER]_[NUMBER]_[NUMBER].jpg
		String filename = this.fileReferenceId   + "_x" + getZoomLevel() + "_z"+ getzIndex()+ "_i"+ i + "j" + j ;
		String filejpg = filename + "_i1j1.jpg";
		String tiffFolder = this.fileServerRoot+"/"+"tiles";
		// For id 12, zoom 20, z 0, i 3, j 2 and a 512x512 tile, the file 12_x20_z0_i3j2_i1j1.jpg
		// moves from the slide folder to tiles/12_x20_z0_i3j2_512_512.jpg, and 12_x20_z0_i3j2.tif
		// is deleted; the results of renameTo and delete are not checked.
		String newfilename = this.fileReferenceId + "_x" + getZoomLevel() + "_z"+ getzIndex()+ "_i"+ i + "j" + j  + "_"  + getWidth() + "_" + getHeight()  + ".jpg";
		//rename split file
		new File(this.folder + "/" + filejpg).renameTo(new File(tiffFolder + "/" + newfilename));
		filejpg =  filename + ".tif";
		//remove unused tif files
		new File(this.folder + "/" + filejpg).delete();
		
	}
	
	private  void parseFileName() {
		
		// The groups are the reference id, the zoom (digits and dots), the z index (which may be
		// negative), i, j, the width and the height.
		Matcher m = Pattern.compile("([0-9]+)_x([0-9.]+)_z(-?[0-9]+)_i([0-9]+)j([0-9]+)_([0-9]+)_([0-9]+).jpg").matcher(fileName);
		// If the name does not match, every field keeps the value left by the previous request,
		// and x and y below are recomputed from the old i and j.
		if(m.matches()) {
			setFileReferenceId(Integer.parseInt(m.group(1)));
			String zx = m.group(2);
			// Only a trailing ".0" is dropped, so "20.0" becomes "20" while "2.5" stays as it is.
			if (zx.endsWith(".0"))
				zx = zx.substring(0, zx.length() - 2);
			setZoomLevel(zx);
			setzIndex(Integer.parseInt(m.group(3)));
			i = Integer.parseInt(m.group(4));
			j = Integer.parseInt(m.group(5));
			setWidth(Integer.parseInt(m.group(6)));
			setHeight(Integer.parseInt(m.group(7)));
		}
		// template image coordinate system is different to ndpi coordinate system
		setX((i - 1) * 512);
		setY((j - 1) * 512);

	}
	
	// extract file name from URL path
	private String extractFileName(String pathAndName) {
		// For "/app/tiles/12_x20_z0_i3j2_512_512.jpg" this returns the last token, the tile name.
		String[] tokens = pathAndName.split("/");
	    return tokens[(tokens.length-1)];
	}
	
	//ndpisplit command line
	private void createJPEGTile () {
		try {
			ProcessBuilder pb  ;
            // The extract option lists y before x; for zoom 20, z 0, i=3, j=2 and 512x512 it reads
            // "-Ex20,z0,512,1024,512,512,i3j2".
            pb = new ProcessBuilder("ndpisplit", "-v", "-MJ","-Ex"+ this.getZoomLevel()+",z"+ getzIndex()  +","+ getY()+"," + getX() + ","+ getWidth() + "," + getHeight() +",i"+ i+"j"+j, getFilePath());
			// Error output is merged into standard output so that the single reader below sees
			// every line the tool prints.
			pb.redirectErrorStream(true);
			Process p = pb.start();
			p.waitFor();
			InputStream operation = p.getInputStream();
			BufferedReader bfr = new BufferedReader(new InputStreamReader(operation));
			String line;
			// Each matching line overwrites tiffIndex, so the last one printed wins.
			Pattern pattern = Pattern.compile("Making mosaic from file.*_([0-9]+)\\.tif.");
			while((line = bfr.readLine()) != null) {
				Matcher matcher = pattern.matcher(line);
				if (matcher.matches()) {
					this.setTiffIndex(Integer.parseInt(matcher.group(1)));
				}
			}
			
		} catch (IOException| InterruptedException e) {
			LoggingUtil.getLoggerFor(WindowsProxy.class).warning(LoggingUtil.getMessageAndStackTrace(e));
		}

	}
	
	// On a naming failure the stack trace is printed and fileService keeps its previous value.
	private void connect() {
		try {
			InitialContext ic;
			ic = new InitialContext();
			this.fileService = (VirtualFileSystemService) ic .lookup(VirtualFileSystemService.class.getName());
		} catch (NamingException e1) {
			e1.printStackTrace();
		}
		
	}

    public void init(FilterConfig filterConfig) throws ServletException {
		
    }
    
    public String getZoomLevel() {
		return zoomLevel;
	}

	public void setZoomLevel(String zoomLevel) {
		this.zoomLevel = zoomLevel;
	}

	public int getX() {
		return x;
	}

	public void setX(int x) {
		this.x = x;
	}

	public int getY() {
		return y;
	}

	public void setY(int y) {
		this.y = y;
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public int getzIndex() {
		return zIndex;
	}

	public void setzIndex(int zIndex) {
		this.zIndex = zIndex;
	}
	public int getFileReferenceId() {
		return fileReferenceId;
	}

	public void setFileReferenceId(int fileReferenceId) {
		this.fileReferenceId = fileReferenceId;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public int getTiffIndex() {
		return tiffIndex;
	}

	public void setTiffIndex(int tiffIndex) {
		this.tiffIndex = tiffIndex;
	}

}
