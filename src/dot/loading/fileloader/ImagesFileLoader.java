package dot.loading.fileloader;

import dot.camera.ZoomSettings;
import dot.data.ImageBank;
import dot.data.debug.GameSettings;
import dot.gui.DefinedColors;
import dot.loading.filecache.CacheLoadUtil;
import dot.loading.filecache.FileData;
import dot.loading.loaders.LoadUtil;
import dot.loading.xml.images.ImageMultiLoadXml;
import dot.loading.xml.images.ImageScaleXml;
import dot.loading.xml.images.ImageTileXml;
import dot.loading.xml.images.ImageXml;
import dot.loading.xml.images.ImagesXml;
import dot.loading.xml.sprites.SpriteOffsetXml;

import dalrovel.FileUtils;
import dalrovel.StringUtils;
import dalrovel.graphics.GraphicsUtility;
import dalrovel.graphics.NormalArt;
import dalrovel.graphics.SpriteImage;

import java.awt.image.BufferedImage;
import java.util.ArrayList;

public class ImagesFileLoader implements IFileLoader
{

    private final ZoomSettings zoomSettings;
    public String file;

    public ImagesFileLoader(String file, ZoomSettings zoomSettings)
    {
        this.file = file;
        this.zoomSettings = zoomSettings;
    }

    public ImagesFileLoader(ZoomSettings zoomSettings)
    {
        this.zoomSettings = zoomSettings;
    }

    @Override
    public String getFile()
    {
        return file;
    }

    @Override
    public void load()
    {
        // For a folder path no XML is read; each file becomes a bare ImageXml with no scale, tile
        // or multiLoad, so it is stored whole under a key taken from its file name.
        if (file.endsWith("/*"))
        {
            ArrayList<FileData> fileList = LoadUtil.getFileList(file);
            for (FileData fileInFolder : fileList)
            {
                ImageXml imageXml = new ImageXml();
                imageXml.name = StringUtils.getKeyFromFileName(fileInFolder.name);
                imageXml.file = fileInFolder.path;
                load(imageXml);
            }
        }
        else
        {
            ImagesXml data = CacheLoadUtil.loadXmlFile(file, ImagesXml.class);
            loadImages(data);
        }
    }

    private void loadImages(ImagesXml imagesXml)
    {
        for (ImageXml imageXml : imagesXml.images)
        {
            load(imageXml);
        }
    }

    /**
     * Static, so messages from every loader instance and every load call collect in this one list.
     */
    public static ArrayList<String> femaleArmorChecklist = new ArrayList<>();

    public void load(ImageXml imageXml)
    {
        // Every key built here starts from this one, e.g. "Iron Helm" becomes "iron_helm".
        String imageKey = imageXml.name.toLowerCase().replace(" ", "_");
        ImageScaleXml scaleXml = imageXml.scale;
        // Scale is checked before any file is read, so a scaled entry needs no file of its own.
        if (scaleXml != null)
        {
            loadScaledImage(imageKey, imageXml);
            return;
        }
        String before = imageXml.file;
        if (GameSettings.femaleArmorCheck)
        {
            boolean isFemale = imageXml.file.contains("_f.png");
            if (isFemale)
            {
                //check if the file exists, falling back to the non-female variant
                String fileName = FileUtils.getFileName(imageXml.file);
                if (!FileUtils.exists(imageXml.file))
                {
                    femaleArmorChecklist.add("Female variant MISSING: " + fileName);
                    // The plain variant replaces a missing female file, e.g. "helm_f.png" falls
                    // back to "helm.png".
                    imageXml.file = imageXml.file.replace("_f.png", ".png");

                }
            }
        }

        BufferedImage tileSet = CacheLoadUtil.loadImage(imageXml.file);
        // Restores the requested path so the fallback rewrite does not stay in the ImageXml, and
        // later error messages name the path that was asked for.
        imageXml.file = before;
        ImageMultiLoadXml multiLoadXml = imageXml.multiLoad;
        // multiLoad is checked first, so it wins if both multiLoad and tileXml are set.
        if (multiLoadXml != null)
        {
            loadMultiImage(imageKey, imageXml, tileSet);
            return;
        }
        ImageTileXml tileXml = imageXml.tileXml;
        if (tileXml != null)
        {
            loadTileImage(imageKey, imageXml, tileSet);
            return;
        }

        ImageBank.instance.setImage(imageKey, tileSet);

        // makeSprite is a Boolean, so a null value is treated as false.
        if (imageXml.makeSprite != null && imageXml.makeSprite == true)
        {
            String spriteKey = imageKey;
            SpriteOffsetXml spriteOffset = new SpriteOffsetXml();
            SpriteImage.create(tileSet, zoomSettings, spriteKey, spriteOffset, false);

        }
    }

    private void loadMultiImage(String imageKey, ImageXml imageXml, BufferedImage tileSet)
    {
        ImageMultiLoadXml loader = imageXml.multiLoad;
        if (loader == null) return;


        int pixelX = loader.start.x;
        int pixelY = loader.start.y;

        // Tiles are numbered from 1 in row-major order: with 2 rows and 3 columns the keys run
        // from imageKey_1 to imageKey_6, and the first row is _1 to _3.
        int imageCount = 1;
        for (int y = 0; y < loader.tileRows; y++)
        {
            // x resets at the start of each row and then advances by width plus skip.x, so with
            // start.x 0, width 32 and skip.x 2 the columns start at 0, 34 and 68.
            pixelX = loader.start.x;
            for (int x = 0; x < loader.tileColumns; x++)
            {
                String imageTileKey = imageKey + "_" + imageCount;
                BufferedImage image = null;
                try
                {
                    image = NormalArt.subImage(tileSet, pixelX, pixelY, loader.width, loader.height);
                }
                catch (Exception e)
                {
                    System.out.println("Error loading " + imageTileKey + " from " + imageXml.file);
                    // Logs which tile and file failed, then rethrows, so the rest of the load
                    // stops.
                    throw e;
                }
                ImageBank.instance.setImage(imageTileKey, image);
                pixelX += loader.width + loader.skip.x;
                imageCount++;

                if (loader.createSprites)
                {
                    String spriteKey = imageTileKey;
                    SpriteOffsetXml spriteOffset = new SpriteOffsetXml();
                    if (loader.spriteOffset != null)
                    {
                        spriteOffset.x = loader.spriteOffset.x;
                        spriteOffset.y = loader.spriteOffset.y;
                    }

                    // left offset defaults to the mirrored right offset
                    SpriteOffsetXml spriteOffsetLeft = new SpriteOffsetXml();
                    if (loader.spriteOffsetLeft != null)
                    {
                        spriteOffsetLeft.x = loader.spriteOffsetLeft.x;
                        spriteOffsetLeft.y = loader.spriteOffsetLeft.y;
                    }
                    else
                    {
                        // The left offset mirrors the right one by negating x and keeping y, e.g.
                        // a right offset of (5, -3) gives a left offset of (-5, -3).
                        spriteOffsetLeft.x = -spriteOffset.x;
                        spriteOffsetLeft.y = spriteOffset.y;
                    }
                    boolean spriteDirectionFacing = loader.createLeftFacingSprites;
                    SpriteImage.create(image, zoomSettings, spriteKey, spriteOffset, spriteOffsetLeft, spriteDirectionFacing);
                }
            }
            // Moves down one row, adding the gap skip.y on top of the tile height.
            pixelY += loader.height + loader.skip.y;
        }
    }

    private void loadTileImage(String imageKey, ImageXml imageXml, BufferedImage tileSet)
    {
        ImageTileXml tileXml = imageXml.tileXml;
        // A single rectangle stored under imageKey itself, with no numbering and no sprite.
        BufferedImage image = NormalArt.subImage(tileSet, tileXml.x, tileXml.y, tileXml.width, tileXml.height);
        ImageBank.instance.setImage(imageKey, image);
    }

    private void loadScaledImage(String imageKey, ImageXml imageXml)
    {
        ImageScaleXml scaleXml = imageXml.scale;
        // The source key is used as written, without lowercasing, and must already be in the bank.
        BufferedImage image = ImageBank.instance.getImage(scaleXml.name);
        // amount is a whole-number multiplier, e.g. a 16x16 image with amount 3 becomes 48x48.
        int width = image.getWidth() * scaleXml.amount;
        int height = image.getHeight() * scaleXml.amount;
        BufferedImage scaledImage = GraphicsUtility.scaleImage(image, width, height, DefinedColors.BLACK_TRANSPARENT);
        ImageBank.instance.setImage(imageKey, scaledImage);
    }
}
