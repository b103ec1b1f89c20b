/*
 * Manages the app's storage folders and image cache files on the volume that SystemStorage reports
 * as current. initPath must run first: it fills the static path fields that later path building,
 * space checks and folder creation read, then creates the four subfolders. Images for an http URL
 * are keyed by the URL's hashCode plus .jpg under imagePath, so the existence check, reader,
 * deleter and creator all resolve one URL to the same file. Writers check free space through
 * isEnoughSpace, which asks StatFs about parentPath, then get a file from createImageFile and
 * write JPEG into it.
 */
package com.norvonix.teacher.common.file;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.StatFs;

import com.norvonix.teacher.BbcApplication;
import com.norvonix.teacher.common.util.LogTrace;
import com.norvonix.teacher.manager.CameraUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

@SuppressLint("NewApi") 
public class FileMgr {
	/**
	 * Folder names that initPath places under PARENT on the current volume.
	 */
	private final static String PARENT = "hubaobei";
	private final static String DOWNLOAD = "download";
	private final static String IMAGE = "image";
	private final static String VIDEO = "video";
	private final static String CAMERA = "camera";
	public final static String IMAGE_SUFFIX=".jpg";

	/**
	 * Set only by initPath and only when the volume path is non-null; each ends with a separator,
	 * so callers append file names directly.
	 */
	public static String parentPath = "";
	public static String downloadPath = "";
	public static String imagePath = "";
	public static String videoPath = "";
	public static String cameraPath = "";

	/**
	 * Creates whichever of the four folders is absent; mkdirs also creates missing parents, so the
	 * shared PARENT folder needs no step of its own. It is called again before each file creation,
	 * so folders removed at runtime are remade.
	 */
	private static void makeDir() {
		File dFile = new File(downloadPath);
		if (!isFileExist(dFile)) {
			dFile.mkdirs();
		}
		File iFile = new File(imagePath);
		if (!isFileExist(iFile)) {
			iFile.mkdirs();
		}
		File vFile = new File(videoPath);
		if (!isFileExist(vFile)) {
			vFile.mkdirs();
		}
		File cFile = new File(cameraPath);
		if (!isFileExist(cFile)) {
			cFile.mkdirs();
		}

	}

	public static void initPath() {
		SystemStorage mSystemStorage = new SystemStorage(BbcApplication.context);
		String currentPath = mSystemStorage.getCurrentVolumePath();
		String separator = File.separator;
		if (currentPath != null) {
			parentPath = currentPath + separator;

			downloadPath = currentPath + separator + PARENT + separator
					+ DOWNLOAD + separator;

			imagePath = currentPath + separator + PARENT + separator + IMAGE
					+ separator;

			videoPath = currentPath + separator + PARENT + separator + VIDEO
					+ File.separator;
			
			cameraPath = currentPath + separator + PARENT + separator + CAMERA
					+ File.separator;
		}
		// Runs even when currentPath was null, using whatever paths were set before.
		makeDir();
	}

	/**
	 * Returns content.length on success, 0 for null content (the file is untouched), and -1 for a
	 * null file or an IOException; a 10-byte array gives 10.
	 */
	public static int writeFile(RandomAccessFile file, byte[] content) {
		int ret = -1;
		if (content != null) {
			if (file == null) {
				return ret;
			}
			try {
				// Seeking to the length first makes every call append, whatever the current file
				// pointer is.
				file.seek(file.length());
				file.write(content);
			} catch (IOException e) {
				return ret;
			}
			ret = content.length;
		} else {
			ret = 0;
		}
		return ret;
	}
	
	private static boolean isFileExist(File f) {
		if ((null != f) && (f.exists())) {
			return true;
		}
		return false;
	}

	public static void deleteFile(String path) {
		File f = new File(path);
		if (f.exists()) {
			f.delete();
		}
	}

	public static boolean isImageFileExist(String url) {
		if (url == null) {
			return false;
		}
		String realpath=url;
		if(url.startsWith("http://")){
			realpath = imagePath + url.hashCode()+IMAGE_SUFFIX;
		}
		File f = new File(realpath);
		return isFileExist(f);
	}
	

	/**
	 * Returns null when the source file is missing or is no image, or when imagePath lacks 6144
	 * free bytes. Otherwise it decodes at sample size 3 and writes quality-30 JPEG into imagePath.
	 */
	public static String resizeFileImage(String localpath) {
		File file = new File(localpath);
		// This local shadows the static folder path; the method returns the new file's full path.
		String imagePath = null;
		if (file.exists()) {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inSampleSize = 3;
			Bitmap result = BitmapFactory.decodeFile(localpath, opts);
			if (result == null) {
				return null;
			}

			// 6144 is the number of free bytes required; createImageFile hashes the generated
			// photo name, so the file is named by that hash.
			File smallImage = createBitmapFile(6144L,
					CameraUtil.buildPhotoName());
			if (smallImage == null) {
				return null;
			}
			imagePath = smallImage.getAbsolutePath();

			FileOutputStream fOs = null;
			BufferedOutputStream bos = null;
			try {
				fOs = new FileOutputStream(smallImage);
				bos = new BufferedOutputStream(fOs);
				result.compress(Bitmap.CompressFormat.JPEG, 30, bos);
			} catch (FileNotFoundException ex) {
			} finally {
				try {
					if (bos != null) {
						bos.close();
					}
					if (fOs != null) {
						fOs.close();
					}
				} catch (Exception ex) {
				}
			}
		}
		return imagePath;
	}
	
	/**
	 * Decodes in two passes: the first reads only the bounds, then an integer sample size is
	 * picked from the longer side against 480 wide or 800 tall. A 3000x2000 image gives
	 * (int)(3000/480) = 6; a square image matches neither branch and stays at 1.
	 */
	public static Bitmap compressByPath(String srcPath) {
	    BitmapFactory.Options newOpts = new BitmapFactory.Options();  
	    newOpts.inJustDecodeBounds = true;
	    Bitmap bitmap = BitmapFactory.decodeFile(srcPath,newOpts);
	    newOpts.inJustDecodeBounds = false;  
	    int w = newOpts.outWidth,h = newOpts.outHeight;
	    //设置像素点的目标 ，这里要先读取图像属性   
	    float hh = 800F;//这里设置高度为800f  
	    float ww = 480F;//这里设置宽度为480f  
	    //缩放比。由于是固定比例缩放，只用高或者宽其中一个数据进行计算即可  
	    int be = 1;//be=1表示不缩放  
	    if (w > h && w > ww) {//如果宽度大的话根据宽度固定大小缩放   
	        be = (int) (newOpts.outWidth / ww);  
	    } else if (w < h && h > hh) {//如果高度高的话根据高度固定大小缩放   
	        be = (int) (newOpts.outHeight / hh);  
	    }  
	    if (be <= 0){
	    	be = 1;  
	    }
	    newOpts.inSampleSize = be;//设置缩放比例  
	    //重新读入图片，读取缩放后的bitmap，注意这次要把newOpts中的inJustDecodeBounds设置为false   
	    bitmap = BitmapFactory.decodeFile(srcPath,newOpts);
	    return compressImage(bitmap);//压缩好比例大小后再进行质量压缩  
	}  
	/**
	 * Lowers JPEG quality by 10 until the encoding is at most 200 KB, then decodes those bytes
	 * into a new Bitmap. The first loop pass repeats quality 100, so the sequence runs 100, 100,
	 * 90, 80; because the check divides in whole KB, up to 205823 bytes pass.
	 */
	private static Bitmap compressImage(Bitmap image) {
	  
	    ByteArrayOutputStream baos = new ByteArrayOutputStream();  
	    image.compress(Bitmap.CompressFormat.JPEG, 100, baos);//质量压缩方法，这里100表示不压缩，把压缩后的数据存放到baos中   
	    int options = 100;
	    while ( baos.toByteArray().length / 1024>200) {  //循环判断如果压缩后图片是否大于200kb,大于继续压缩         
	        baos.reset();//重置baos即让下一次的写入覆盖之前的内容  
	        image.compress(Bitmap.CompressFormat.JPEG, options, baos);//这里压缩options%，把压缩后的数据存放到baos中  
	        options -= 10;
	    }  
	    ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());//把压缩后的数据baos存放到ByteArrayInputStream中  
	    Bitmap bitmap = BitmapFactory.decodeStream(isBm, null, null);//把ByteArrayInputStream数据生成图片 
	    return bitmap;  
	}  

	/**
	 * Follows the same flow as resizeFileImage, but chooses the JPEG quality from the source
	 * file's size.
	 */
	public static String compressImage(String localpath) {
		File file = new File(localpath);
		String imagePath = null;
		if (file.exists()) {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inSampleSize = 3;
			Bitmap result = BitmapFactory.decodeFile(localpath, opts);
			if (result == null) {
				return null;
			}

			File smallImage = createBitmapFile(6144L,
					CameraUtil.buildPhotoName());
			if (smallImage == null) {
				return null;
			}
			imagePath = smallImage.getAbsolutePath();

			FileOutputStream fOs = null;
			BufferedOutputStream bos = null;
			try {
				fOs = new FileOutputStream(smallImage);
				bos = new BufferedOutputStream(fOs);
				// Whole-KB division: a 150 KB file gives 150 > 100 and quality 30, while a file of
				// 100.5 KB gives 100 and keeps quality 100.
				if (file.length()/1024 > 100) {
					result.compress(Bitmap.CompressFormat.JPEG, 30, bos);
				} else {
					result.compress(Bitmap.CompressFormat.JPEG, 100, bos);
				}
			} catch (FileNotFoundException ex) {
			} finally {
				try {
					if (bos != null) {
						bos.close();
					}
					if (fOs != null) {
						fOs.close();
					}
				} catch (Exception ex) {
				}
			}
		}
		return imagePath;
	}
	
    /**
     * Reads the whole file into memory, decodes the bounds, then decodes with inSampleSize =
     * ceil(outWidth / width); a 1000-pixel-wide image with width 300 gives ceil(3.33) = 4. Returns
     * null when the file is missing or any exception occurs.
     */
    public static Bitmap readImageFile(String url, int width) {
        Bitmap bitmap = null;
        String realpath=url;
        if (url.startsWith("http://")) {
            realpath = imagePath + url.hashCode()+IMAGE_SUFFIX;
        } 
        File file = new File(realpath);
        if (!file.exists()) {
            return bitmap;
        }
        InputStream buf = null;
        try {
            FileInputStream fis = new FileInputStream(file);
            buf = new BufferedInputStream(fis);
            ByteArrayOutputStream bao = new ByteArrayOutputStream();
            byte[] temp = new byte[1024];
            int size = 0;
            while ((size = buf.read(temp, 0, temp.length)) != -1) {
                bao.write(temp, 0, size);
                bao.flush();
            }
            byte[] data = bao.toByteArray();
          
           BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inJustDecodeBounds = true;
			BitmapFactory.decodeByteArray(data, 0, data.length, opts);
			// A width of 0 becomes 100, which also keeps the division from being by zero.
			if (width == 0) {
				width = 100;
			}
			int inSampleSize = (int) Math.ceil((float) opts.outWidth / width);
			// Keeps the sample size at least 1; for example, an outWidth of 0 gives 0, which is
			// raised to 1.
			if (inSampleSize <= 0) {
				inSampleSize = 1;
			}
			// Fresh options so inJustDecodeBounds is false for the real decode.
			opts = new BitmapFactory.Options();
			opts.inSampleSize = inSampleSize;

            bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, opts);
        } catch (Exception e) {
            LogTrace.trace("readImageFile Exception e=" + e.getMessage());
            bitmap = null;
        } finally {
            // Closing the buffered stream also closes the FileInputStream it wraps.
            try {
                if (buf != null) {
                    buf.close();
                }
            } catch (IOException e) {
            }
        }
        return bitmap;
    }

	/**
	 * Always hashes the argument, so pass the original URL, not a local path.
	 */
	public static void deleteImageFile(String url) {
		String realpath = imagePath + url.hashCode()+IMAGE_SUFFIX;
		File file = new File(realpath);
		if (file.exists()) {
			file.delete();
		}
	}

	/**
	 * Returns the File for the URL's cache name, creating an empty file if none exists; an
	 * IOException from createNewFile is ignored, and the File object is returned either way.
	 */
	public static File createImageFile(String url) {
		String realpath = imagePath + url.hashCode()+IMAGE_SUFFIX;
		makeDir();
		File file = null;
		try {
			file = new File(realpath);
			if (!isFileExist(file)) {
				file.createNewFile();
			}
		} catch (IOException e) {
		}
		return file;
	}

	/**
	 * Deletes any existing file at parentPath + name first, so each call starts from an empty
	 * file. parentPath here is the parameter, not the static field, and it must end with a
	 * separator. A createNewFile failure is rethrown as SdCardException with the IOException's
	 * message.
	 */
	public static File createDownloadFile(String parentPath, String name) throws SdCardException {
		makeDir();
		deleteDownloadFile(parentPath + name);
		File file = new File(parentPath + name);
		if (!isFileExist(file)) {
			try {
				file.createNewFile();
			} catch (IOException e) {
				throw new SdCardException(e.getMessage());
			}
		}
		return file;
	}
	
	/**
	 * Equality counts as enough: with 4096 bytes needed and 4096 free, this returns true.
	 */
	public static boolean isEnoughSpace(long effectiveBytes){
		if(effectiveBytes <= getStorageFree()){
			return true;
		} else {
			return false;
		}
	}

	public static boolean deleteDownloadFile(String file) {
		boolean ret = true;
		File f = new File(file);
		if (f.exists()) {
			ret = f.delete();
		}
		return ret;
	}
	/**
	 * Returns downloadPath when filesize fits in the free space on parentPath's volume; otherwise
	 * it throws.
	 */
	public static String selectFileSavaPath(long filesize) throws SdCardException {
		long free = getStorageFree();
		if (filesize > free) {
			throw new SdCardException("Sd card is not enough.");
		} else {
			return downloadPath;
		}
	}
	
	@SuppressWarnings("deprecation") 
	private static long getStorageFree(){
		StatFs sf = new StatFs(FileMgr.parentPath);
		long blockSize = sf.getBlockSize();
		long availCount = sf.getAvailableBlocks();
		long available = availCount * blockSize;
		LogTrace.trace("getStorageFree available="+available ,1);
		return available;
	}
	
	
	/**
	 * Null when fewer than byteCount bytes are free or when createImageFile returns null;
	 * otherwise the cache file for url.
	 */
	private static File createBitmapFile(long byteCount, String url) {
		File newFile = null;
		boolean enough = isEnoughSpace(byteCount);
		if (enough) {
			File file = createImageFile(url);
			if (file != null) {
				newFile = file;
			}
		}
		return newFile;
	}
	
	/**
	 * The space check uses the bitmap's uncompressed byte count, not the JPEG size. Writes at
	 * quality 100 to the file named by url's hash and returns its absolute path, or null when
	 * space is short.
	 */
	public static String saveBitmap(Bitmap bitmap, String url) {
		File file = createBitmapFile(bitmap.getByteCount(), url);
		if (file == null) {
			return null;
		}
		String savePath = file.getAbsolutePath();
		FileOutputStream fOs = null; 
		BufferedOutputStream bos = null;
		try {
			fOs = new FileOutputStream(file);
			bos = new BufferedOutputStream(fOs);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
		} catch (FileNotFoundException ex) {
		} finally {
			try {
				if (bos != null) {
					bos.close();
				}
				if (fOs != null) {
					fOs.close();
				}
			} catch (Exception ex) {
			}
		}
		return savePath;
	}
}
