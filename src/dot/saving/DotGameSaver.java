/*
 * Writes the running game to disk as a save folder that holds a serialized metadata file, a
 * serialized player file and one gzip-compressed file per cached zone under a zones subfolder.
 * saveGame dispatches on a save type. Type 0 goes through saveGameStandard, which first mirrors
 * the zones folder into the directory for the current or new player name. Types 1 and 2 go through
 * saveGameForced, which either rewrites the active folder in place or mirrors it into the auto- or
 * quick-save folder and makes that folder active. Every path then writes metadata, player data and
 * zones, in that order, into the chosen directory. All state is read from, and partly written back
 * to, the shared GameContextService, and failures surface as SaveGameException or
 * RuntimeException.
 */
package dot.saving;

import dot.GameContextService;
import dot.GameVersion;
import dot.Logger;
import dot.data.MapZone;
import dot.data.abilities.AbilityWrapper;
import dot.data.debug.GameSettings;
import dot.data.map.ZoneCache;
import dot.data.overworld.WildernessLocationEvent;
import dot.engine.EntityManager;
import dot.engine.component.Entity;
import dot.gui.abilities.AbilityService;
import dot.interaction.ZoneLoadHelperService;
import dot.quests.data.QuestOffer;
import dot.saving.files.SavedGameFile;
import dot.saving.files.SavedGameFilePlayerData;

import dalrovel.FileUtils;
import dalrovel.Utils;
import dalrovel.threading.TimeLimitedCodeBlock;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.concurrent.TimeoutException;

public class DotGameSaver {

	/**
	 * Source of every value saved here; the saver also writes back to it, changing saveData's save
	 * type, save directory and names, and the player name.
	 */
	private final GameContextService service;
	
	public DotGameSaver( GameContextService service ){
		this.service = service;
	}

	/**
	 * Resolves the current save's zones folder first, then points the save at the target name and
	 * resolves its zones folder, and mirrors the first into the second. When a new name is given,
	 * saveName is cleared so the second lookup is based on that name; with null, only
	 * resetSaveDirectory runs between the two lookups.
	 */
	private void copySaveZonesToNewFolder( String newPlayerName ) {
		
		SavedGameFile saveData = service.saveData;
		String playerName = service.playerName;
	    // The source path must be captured before resetSaveDirectory runs, since the later lookup
	    // reflects the reset state.
	    String beforeDirectory = SaveGameFileUtil.getSaveDirectory(saveData, playerName);
	    beforeDirectory = FileUtils.getAdjustedFilePathWithOSFix( beforeDirectory );
	    beforeDirectory += "/zones";
	    
	    File beforeDirectoryFile = new File( beforeDirectory );
	    
	    Logger.logSpecial( "copying save files from " + beforeDirectory, "saves", GameSettings.logSaves );
	    
	    // Only the local name changes here; service.playerName is updated afterwards by
	    // saveGameStandard, once the copy is done.
	    if( newPlayerName != null ) {
	    	playerName = newPlayerName;
	    	saveData.saveName = null;
	    }
	    
	    SaveGameFileUtil.resetSaveDirectory(saveData, playerName);
	    
	    String afterDirectory = SaveGameFileUtil.getSaveDirectory(saveData, playerName);
	    afterDirectory = FileUtils.getAdjustedFilePathWithOSFix( afterDirectory );
	    afterDirectory += "/zones";
	    
	    File afterDirectoryFile = new File( afterDirectory );
	    
	    Logger.logSpecial( "copying save files to " + afterDirectory, "saves", GameSettings.logSaves );
	        
	    Logger.logSpecial( "copy start", "saves", GameSettings.logSaves );
	    
	    try{
	    	copyDirectorySaveFiles( beforeDirectoryFile, afterDirectoryFile );
	    } catch ( SaveGameException ex ) {
	    	throw ex;
	    } catch ( Exception ex ) {
	    	Logger.logSpecial( "exception " + ex.getMessage(), "saves", GameSettings.logSaves );
	    	throw new SaveGameException( "Failed to copy save files.", afterDirectoryFile, ex );
	    }

	    Logger.logSpecial( "copy done", "saves", GameSettings.logSaves );

	}
	
	/**
	 * If the active save already has the requested type, its folder is the target and the three
	 * save files are rewritten there. Otherwise the whole active save folder, not just zones, is
	 * mirrored into newSaveDirectoryStr. The save type and directory are then switched so the new
	 * folder becomes active, and fresh files are written over the copied ones.
	 */
	private void saveGameForced( byte saveGameType, String newSaveDirectoryStr ) {
		
		
		SavedGameFile saveData = service.saveData;
		String playerName = service.playerName;
		
		if( saveData.saveType == saveGameType ) {

			Logger.logSpecial( "Save directory we want to save to is active save directory. Updating existing folder.", "saves", GameSettings.logSaves );

			String saveDirectoryCurrent = SaveGameFileUtil.getSaveDirectory(saveData, playerName);
	    	saveDirectoryCurrent = FileUtils.getAdjustedFilePathWithOSFix(saveDirectoryCurrent);
	    	Logger.logSpecial( "Active save directory is: " + saveDirectoryCurrent + ".", "saves", GameSettings.logSaves );
	    	
	    	saveMetaDataFile( saveDirectoryCurrent );
	    	savePlayerFile( saveDirectoryCurrent );
	    	saveCachedZonesToFile( saveDirectoryCurrent );
			
			return;
		}
		
		Logger.logSpecial( "Save directory we want to save to is not the active directory.", "saves", GameSettings.logSaves );

		// Copy current directory to save destination
		
		String saveDirectoryStr = SaveGameFileUtil.getSaveDirectory(saveData, playerName);
	    saveDirectoryStr = FileUtils.getAdjustedFilePathWithOSFix( saveDirectoryStr );
	    
	    File saveDirectoryFile = new File( saveDirectoryStr );
	    File newSaveDirectoryFile = new File( newSaveDirectoryStr );
	    
	    Logger.logSpecial( "Copying active directory to new directory.", "saves", GameSettings.logSaves );
	    Logger.logSpecial( "active directory is " + saveDirectoryStr, "saves", GameSettings.logSaves );
	    Logger.logSpecial( "new directory is " + newSaveDirectoryStr, "saves", GameSettings.logSaves );
	    	
	    Logger.logSpecial( "copy start", "saves", GameSettings.logSaves );
	    
	    // Unlike copySaveZonesToNewFolder, every exception is wrapped here, so a SaveGameException
	    // from the recursion becomes the cause of the new one.
	    try{
	    	copyDirectorySaveFiles( saveDirectoryFile, newSaveDirectoryFile );
	    } catch ( Exception ex ) {
	    	Logger.logSpecial( "exception " + ex.getMessage(), "saves", GameSettings.logSaves );
	    	throw new SaveGameException( "Failed to copy file", newSaveDirectoryFile, ex );
	    }

	    Logger.logSpecial( "copy done", "saves", GameSettings.logSaves );
		
	    service.saveData.saveType = saveGameType;
	    // Stored in local form via FileUtils.getLocalPath, while the absolute string is still used
	    // for the writes that follow.
	    service.saveData.saveDirectory = FileUtils.getLocalPath( newSaveDirectoryStr );

	    saveMetaDataFile( newSaveDirectoryStr );
		savePlayerFile( newSaveDirectoryStr );
		saveCachedZonesToFile( newSaveDirectoryStr );
		
	}
	
	/**
	 * Recursively makes destination an exact mirror of source. For a directory it creates the
	 * target, recurses into each child, then deletes destination entries that source does not
	 * list. For a file it copies the bytes unless FileUtils.isSame reports the pair equal, then
	 * copies the last-modified time. A source file that no longer exists is skipped without error.
	 */
	public void copyDirectorySaveFiles( File source, File destination ) {
		if ( source.isDirectory() ) {
			if ( !destination.exists()) {
				destination.mkdirs();
				if( destination != null ) {
					Logger.logSpecial( "  creating directory " + destination.getAbsolutePath(), "saves", GameSettings.logSaves );
				}
				else {
					Logger.logSpecial( "  failed to create directory, destination is null", "saves", GameSettings.logSaves );
				}
			}
 
			String files[] = null;
			
			try {
				// File.list returns null when the path cannot be listed; that case is handled
				// below by returning before any pruning.
				files = source.list();
			} catch ( Exception ex ) {
				throw new SaveGameException( "Failed to retrieve file list.", source, ex );
			}
			
			if ( files == null ) {
				Logger.logSpecial( "  exception? Unexpected - source is null ", "saves", GameSettings.logSaves );
				return;
			}
 
			for ( String file : files ) {
				
				if( file == null ) {
					Logger.logSpecial( "  exception? Unexpected - source file is null ", "saves", GameSettings.logSaves );
				} else {
					
					try {
						
						File srcFile = new File( source, file );
						File destFile = new File( destination, file );
						// The same method handles both subfolders and plain files, so nesting of
						// any depth is mirrored.
						copyDirectorySaveFiles( srcFile, destFile );
						
						// A short pause after each entry, as after every file written in this
						// class.
						Utils.sleep( 2 );
						
					} catch ( SaveGameException ex ) {
						throw ex;
					} catch ( Exception ex ) {
						throw new SaveGameException( "Failed to copy save files.", source, ex );						
					}
					
				}
			}
			
			String files2[] = null;
			
			try {
				files2 = destination.list();
			} catch ( Exception ex ) {
				throw new SaveGameException( "Failed to access file destination.", destination, ex );
			}	
 
			if ( files2 == null ) {
				Logger.logSpecial( "  exception? Unexpected - destinationFiles is null ", "saves", GameSettings.logSaves );
				return;
			}
			
			// Pruning pass. For example, with source holding a.dat and b.dat and destination
			// holding a.dat and c.dat, b.dat was copied above and c.dat is deleted here,
			// directories included via deleteDirectory.
			for ( String destinationFile : files2 ) {

				// Linear search of the source names for each destination entry; files is non-null
				// here because of the earlier return.
				boolean hasMatch = Arrays.stream( files )
			               .anyMatch( x -> x.equals(destinationFile) );

				if( !hasMatch ) {
					
					File toDelete = new File( destination, destinationFile );
					
					if( toDelete != null ) {
						Logger.logSpecial( "  deleting file not in source " + toDelete.getAbsolutePath(), "saves", GameSettings.logSaves );
					}
					else {
						Logger.logSpecial( "  failed to delete, file is null", "saves", GameSettings.logSaves );
					}
					
					deleteDirectory( toDelete );
					
				}
				
			}
			
		} else {	
			
			if ( !source.exists() ) {
				return;
			}
			
			// When the files are reported equal, both the byte copy and the timestamp update are
			// skipped.
			boolean isSame = FileUtils.isSame(source, destination);
			if( isSame ) {
				Logger.logSpecial( "  skip copy. files are the same:  " + source.getAbsolutePath() + " and " + destination.getAbsolutePath(), "saves", GameSettings.logSaves );
				return;
			}
			
	        InputStream in = null;
	        OutputStream out = null;
	        
	        if( source != null && destination != null ) {
	        	Logger.logSpecial( "  copying file  " + source.getAbsolutePath() + " to " + destination.getAbsolutePath(), "saves", GameSettings.logSaves );
	        }
	        else {
	        	Logger.logSpecial( "  cannot copy file, source or destination is null", "saves", GameSettings.logSaves );
	        }
	
	        try {
	 
	            in = new FileInputStream( source );
	            out = new FileOutputStream( destination );
	 
	            // Copies in 1024-byte chunks until read signals end of stream with -1.
	            byte[] buffer = new byte[ 1024 ];
	 
	            int length;
	            
	            while ( ( length = in.read(buffer) ) > 0 ) {
	                out.write(buffer, 0, length);
	            }
	 
	            in.close();
	            out.close();
	            
	        } catch ( Exception e ) {
	        	
	        	// If opening a stream failed, that stream is still null and its close throws. Each
	        	// close sits in its own try, so that error is only printed and the original
	        	// exception still reaches the SaveGameException.
	        	try{
	        		in.close();
	        	} catch( Exception ex ) {
	        		ex.printStackTrace();
	        	}
	        	
	        	try{
	        		out.close();
	        	} catch( Exception ex ) {
	        		ex.printStackTrace();
	        	}

	    		throw new SaveGameException( "Failed to copy save file.", destination, e );
	        } 
	        
			Utils.sleep( 2 );
	        
	        // A failure to set the timestamp is only logged; the copy itself has already succeeded
	        // and is kept.
	        try {
	        	
	            // Ensure both files have the same modified date
	            boolean result = destination.setLastModified( source.lastModified() );
	            
	    		Logger.logSpecial( "    set last modified of source file, result " + result, "saves", GameSettings.logSaves );
	        	
	        } catch ( Exception e ) {
	        	Logger.logSpecial( "    exception setting last modified " + e.getMessage(), "saves", GameSettings.logSaves );
	        }	
	        
	        // Both sizes are logged so a mismatch between source and copy shows in the save log.
	        if( GameSettings.logSaves ) {

	        	try {

	    			Logger.logSpecial( "    file copied ", "saves", GameSettings.logSaves );
	    			Logger.logSpecial( "    source is " + Utils.formatBytes( source.length() ), "saves", GameSettings.logSaves );
	    			Logger.logSpecial( "    destination is " + Utils.formatBytes( destination.length() ), "saves", GameSettings.logSaves );
	        		
	        	} catch ( Exception e ) {
	        		Logger.logSpecial( "    exception during logging! " + e.getMessage(), "saves", GameSettings.logSaves );
	        	}
	        	
	        }
	        
		}
	}

	/**
	 * Deletes depth-first, removing children before their parent because File.delete cannot remove
	 * a non-empty directory. For a plain file, listFiles returns null, which ends the recursion.
	 */
	public void deleteDirectory( File file ) {
		
		File[] contents = file.listFiles();
		
		if ( contents != null ) {
			for ( File f : contents ) {
				deleteDirectory( f );
			}
		}
		
		try {
			file.delete();
		} catch ( Exception ex ) {
			throw new SaveGameException( "Unable to delete file or directory.", file, ex );
		}
	}

	/**
	 * The zone copy must run while service.playerName still holds the old name, so the source
	 * folder resolves from it; only then is the name switched. Save type 0 marks the standard save
	 * as the active one before the three files are written.
	 */
	public void saveGameStandard( String newPlayerName ) {
		
		SavedGameFile saveData = service.saveData;
		String playerName = service.playerName;

	    Logger.logSpecial( "saveGameStandard (saving to a new folder)", "saves", GameSettings.logSaves );

	    copySaveZonesToNewFolder(newPlayerName);
	    
	    saveData.saveType = 0;

	    if( newPlayerName != null ) {
	    	playerName = newPlayerName;
	    	service.playerName = newPlayerName;
	    	// Cleared on rename before the directory lookup below, so the lookup does not reuse
	    	// the previous fixed directory.
	    	saveData.staticSaveDirectory = null;
	    }
	    
	    String saveDirectoryStr = SaveGameFileUtil.getSaveDirectory(saveData, playerName);
	    saveDirectoryStr = FileUtils.getAdjustedFilePathWithOSFix( saveDirectoryStr );

	    Logger.logSpecial( "save directory is " + saveDirectoryStr, "saves", GameSettings.logSaves );
	    
	    saveMetaDataFile( saveDirectoryStr );
		savePlayerFile( saveDirectoryStr );
		saveCachedZonesToFile( saveDirectoryStr );
	}

	/**
	 * Saves under the current player name, without renaming.
	 */
	public void saveGameStandard() {
		saveGameStandard( null );
	}
	
	/**
	 * Type 0 saves to the standard folder, type 1 to the auto-save folder under a time limit, and
	 * type 2 to the quick-save folder with no limit. Any other value does nothing.
	 */
	public void saveGame( byte saveType ) {

		SavedGameFile saveData = service.saveData;
		String playerName = service.playerName;

		Logger.logSpecial( "=====================", "saves", GameSettings.logSaves );
		
		if( 0 == saveType ) {
			
			Logger.logSpecial( "START SaveTypeStandard", "saves", GameSettings.logSaves );
			
			saveGameStandard();
			
			Logger.logSpecial( "DONE SaveTypeStandard", "saves", GameSettings.logSaves );
			return;
		}
		else if( 1 == saveType ) {
			
			Logger.logSpecial( "START SaveTypeAutoSave", "saves", GameSettings.logSaves );
			
			String saveDirectory = SaveGameFileUtil.getAutoSaveDirectory(saveData, playerName);
			saveDirectory = FileUtils.getAdjustedFilePathWithOSFix(saveDirectory);

		    // The auto-save must finish within this many seconds; a timeout from
		    // TimeLimitedCodeBlock becomes a SaveGameException.
		    int autoSaveTimeoutSeconds = 10;
		    
			// Copied into an effectively final local so the lambda can capture it.
			String finalSaveDirectory = saveDirectory;
			
		    try {
		        TimeLimitedCodeBlock.runWithTimeout( () -> {
		        	saveGameForced( saveType, finalSaveDirectory );
		        }, autoSaveTimeoutSeconds );
		    } catch ( TimeoutException ex) {
		        throw new SaveGameException("Save game failed: Operation timed out.", ex);
		    } catch ( RuntimeException ex ) {
		        throw ex;
		    } catch ( Exception ex ) {
		        throw new SaveGameException("An unexpected error occurred during the save process.", ex);
		    }
		    
			Logger.logSpecial( "DONE SaveTypeAutoSave", "saves", GameSettings.logSaves );
			return;
		}
		else if( 2 == saveType ) {
			
			Logger.logSpecial( "START SaveTypeQuickSave", "saves", GameSettings.logSaves );
			
			String saveDirectory = SaveGameFileUtil.getQuickSaveDirectory(saveData, playerName);
			saveDirectory = FileUtils.getAdjustedFilePathWithOSFix(saveDirectory);
			saveGameForced( saveType, saveDirectory );
			
			Logger.logSpecial( "DONE SaveTypeQuickSave", "saves", GameSettings.logSaves );
			return;
		} 
	}

	/**
	 * Creates the folder, stamps saveData with version ids, player class, wisdom level as text and
	 * a readable game date, then serializes the whole SavedGameFile to the name from
	 * getMetaFileName. Unlike the other writers, a failure here is logged, printed and rethrown as
	 * a plain RuntimeException.
	 */
	private void saveMetaDataFile( String savePath ) {

		File file = null;

		try {

			File saveDirectory = new File(savePath);
			saveDirectory.mkdirs();

			String fileName = getMetaFileName();
			
			SavedGameFile saveData = service.saveData;
			saveData.version = "0.6.2d";
			saveData.versionId = GameVersion.versionId;
			
			saveData.playerClass = service.playerClass;
			saveData.playerClassKey = service.playerClassKey;
			saveData.playerClassText = service.playerClassText;
			saveData.wisdomLevel = service.playerSkills.wisdom + "";

			// For example, year 3 and day 12 produce "Year 3, 12".
			saveData.gameDate = "Year " + service.worldTime.year + ", " + service.worldTime.day;
			
			saveData.versionCompatibleId = GameVersion.versionCompatibleId;
			
			file = new File(saveDirectory, fileName);

			// Try-with-resources closes the ObjectOutputStream first, flushing its buffered data
			// before the file stream closes.
			try (FileOutputStream fileOut = new FileOutputStream(file);
					ObjectOutputStream objectOut = new ObjectOutputStream(fileOut)) {
				objectOut.writeObject(saveData);
			}

		} catch (Exception ex) {
			
			Logger.logSpecial( "saveMetaDataFile save failed " + ex.getMessage(), "saves", GameSettings.logSaves );
	        ex.printStackTrace();
	        throw new RuntimeException(ex);
		}

		// file is non-null here, because any failure before it was assigned has already thrown.
		if( GameSettings.logSaves ) {
			
			Logger.logSpecial( "metaDataFile save done " + file.getAbsolutePath() , "saves", GameSettings.logSaves );
			Logger.logSpecial( "metaDataFile size " + Utils.formatBytes( file.length() ) , "saves", GameSettings.logSaves );
				
		}
		
		Utils.sleep( 2 );
	}

	/**
	 * Lower-cases the save name and adds the extension, so "Hero" becomes "hero.dotsave"; saveName
	 * must be non-null by the time this runs.
	 */
	private String getMetaFileName() {

		String name = service.saveData.saveName;
		String fileName = name.toLowerCase();
		fileName = fileName + ".dotsave";

		return fileName;
	}

	/**
	 * Collects the player state into a new SavedGameFilePlayerData and serializes it,
	 * uncompressed, to player.dat. Most fields are assigned live objects, so the file captures
	 * whatever state they hold when writeObject runs.
	 */
	private void savePlayerFile( String savePath ) {

		SavedGameFilePlayerData savedGame = new SavedGameFilePlayerData();

		// In the overworld the player position goes into overworldData; inside a zone, that zone's
		// lastVisited is set to the current tick instead.
		if( service.isOverworld ) {
			service.overworldData.setPlayerPosition(service.player.getMapPosition());
		}
		else {
			service.currentZone.lastVisited = service.worldTime.getTimeInTicks();
		}
		
		// Entities are written into the current zone before saveCachedZonesToFile serializes
		// zones, which is why every save path writes the player file before the zones.
		attachCurrentEntitiesToZone();

		savedGame.worldTime = service.worldTime;
		
		savedGame.showFactionGrid = service.showFactionGrid;
		savedGame.showDangerGrid = service.showDangerGrid;
		
		savedGame.playerSkills = service.playerSkills;
		savedGame.playerRecipes = service.playerRecipes;
		savedGame.playerAbilities = service.playerAbilities;
		savedGame.playerEnchantments = service.playerEnchantments;
		savedGame.playerKnowledge = service.playerKnowledge;
		
		savedGame.genericData.put( "activeAbilityBar", service.hotbarService.activeHotbar );
		
		savedGame.isOverworld = service.isOverworld;
		savedGame.activeZoneKey = service.currentZone.Id;
		
		savedGame.playerItems = service.playerInventory.getItemListClone();
		savedGame.inventorySortTypes = service.playerInventory.sortTypes;
		savedGame.playerPosition = service.player.getMapPosition();
		
		savedGame.overWorldData = service.overworldData;
		
		savedGame.playerStatusEffects = service.player.statusEffectComponent.activeStatusEffects.statusEffects;
		
		savedGame.playerClass = service.playerClass;
		savedGame.playerClassKey = service.playerClassKey;
		savedGame.playerClassText = service.playerClassText;
		
		savedGame.playerAbilityMetaData = getAbilityMetaData();

		savedGame.playerName = service.playerName;
		savedGame.playerHungerCount = service.playerHungerCount;
		
		savedGame.playerBooks = service.playerBooks;
		savedGame.playerDreams = service.playerDreams;
		
		savedGame.playerLife = service.player.lifeComponent;
		savedGame.playerEnergy = service.player.energyComponent;
		savedGame.playerBody = service.player.spriteBodyComponent;
		
		savedGame.playerDirectionRight = service.player.spriteDirectionComponent.lastDirectionRight;		

		savedGame.itemCooldowns = service.playerItemCooldowns.itemCooldowns;
		
		savedGame.flags = service.flags;
		savedGame.flagInts = service.flagInts;
		
		savedGame.wisdomTracker = service.playerExperienceService.wisdomTracker;
		savedGame.wisdomTextTracker = service.playerExperienceService.wisdomTextTracker;
		savedGame.lastWisdomGain = service.playerExperienceService.lastGainedWisdom;
		
		savedGame.saveObjects = service.saveObjects;
		
		savedGame.questsActive = service.questService.questsActive;
		savedGame.questsCompleted = service.questService.questsCompleted;
		savedGame.questOffers = service.questService.questOffers;
		
		savedGame.hotbarCache = service.hotbarService.hotbarCache;
		
		// Open panes are recorded only outside the overworld, before the pane fields are read
		// below.
		if( !service.isOverworld ) {
			service.guiSidePanelsService.saveOpenPanes();
		}
		
		savedGame.leftPane = service.guiSidePanelsService.leftPane;
		savedGame.rightPane = service.guiSidePanelsService.rightPane;
		
		savedGame.magicSubPane = service.guiSidePanelsService.magicSubPane;
		savedGame.skillsSubPane = service.guiSidePanelsService.skillsSubPane;
		savedGame.weaponSubPane = service.guiSidePanelsService.weaponSubPane;
		
		// The static id counters are saved alongside the objects they number.
		savedGame.entityIdCounter = Entity.idCounter;
		savedGame.zoneIdCounter = MapZone.idCounter;
		savedGame.questIdCounter = QuestOffer.idCounter;
		
		savedGame.wildernessLocationEventIdCounter = WildernessLocationEvent.idCounter;
		
		savedGame.genericData.put( "weariness", service.playerWeariness );
		
		savedGame.setArrayList( "visible_tooltips", service.blinkerService.visibleTooltips );
		savedGame.setArrayList( "cleared_tooltips", service.blinkerService.clearedTooltips );
		
		savedGame.setArrayList( "inventory_filter", service.inventoryFilter );
		
		savedGame.setArrayList( "music_override", service.musicService.getMusicOverrideKey() );
		
		// The panel's position and group are copied into guiSettings only while the panel exists;
		// otherwise the values already stored there are saved.
		if( service.notificationService.textPanelArea != null ) {
			
			service.guiSettings.textPanelPosition.x = service.notificationService.textPanelArea.shape.x;
			service.guiSettings.textPanelPosition.y = service.notificationService.textPanelArea.shape.y;
			
			service.guiSettings.textPanelGroupSelected = service.notificationService.textPanelArea.activeGroup.key;
			
		}
		
		savedGame.genericData.put( "text_panel_position_x", service.guiSettings.textPanelPosition.x );
		savedGame.genericData.put( "text_panel_position_y", service.guiSettings.textPanelPosition.y );
		
		// This goes into globalDataService rather than genericData, so it must be set before
		// getDataForSaving is called below to be included.
		service.globalDataService.setData("text_panel_group", service.guiSettings.textPanelGroupSelected );
		
		savedGame.genericData.put( "reputation_map", service.reputationService.reputationMap );
		
		savedGame.genericData.put("player_was_attacked_last_turn", service.playerWasAttackedLastTurn );
		
		savedGame.genericData.put("summoned_monsters", service.monsterSummoningService.playerSummonedMonsters );
		
		HashMap<String,Object> globalData = service.globalDataService.getDataForSaving();
		savedGame.globalData = globalData;
		
		// Rebuilt from ZoneCache ids, the same set of zones that saveCachedZonesToFile writes.
		savedGame.loadedZones.clear();

		Collection<MapZone> cachedZones = ZoneCache.instance.items.values();
		
		for( MapZone zone : cachedZones  ) {
			savedGame.loadedZones.add( zone.Id );
		}
		
		service.battleService.saveState();
		service.renderEffectsService.saveState();
		service.playerStateService.saveState();
		service.overworldEventService.saveState();
		service.globalStorageService.saveState();
		
		// Stays null if the File is never constructed, and is passed as-is into the exception.
		File file = null;;
		
		try {

			File saveDirectory = new File(savePath);

			file = new File(saveDirectory, "player.dat");
			
			try ( FileOutputStream fileOut = new FileOutputStream( file );
					ObjectOutputStream objectOut = new ObjectOutputStream( fileOut ) ) {
				objectOut.writeObject( savedGame );
			}

		} catch ( Exception ex ) {
			throw new SaveGameException( "Failed to copy save player file.", file, ex );
		}

		if( GameSettings.logSaves ) {
			
			Logger.logSpecial( "playerFile save done " + file.getAbsolutePath() , "saves", GameSettings.logSaves );
			Logger.logSpecial( "playerFile size " + Utils.formatBytes( file.length() ) , "saves", GameSettings.logSaves );
				
		}
		
		Utils.sleep( 2 );
	}

	/**
	 * Does nothing without a current zone; otherwise passes EntityManager's entity list to
	 * saveEntitiesToZone so those entities are stored with the zone.
	 */
	private void attachCurrentEntitiesToZone() {
		
		MapZone currentZone = service.currentZone;		
		if( currentZone == null ) {
			return;
		}
		
		ZoneLoadHelperService zoneLoadHelperService = service.zoneLoadHelperService;
		ArrayList<Entity> entityList = EntityManager.instance.getEntities();
		zoneLoadHelperService.saveEntitiesToZone(currentZone, entityList );
		
	}

	/**
	 * Writes every zone currently held in ZoneCache, with a pause after each; zones not in the
	 * cache keep whatever file the folder already has.
	 */
	private void saveCachedZonesToFile( String savePath ) {

		Collection<MapZone> cachedZones = ZoneCache.instance.items.values();
		
		Logger.logSpecial( "Saving " + cachedZones.size() + " cached zones.", "saves", GameSettings.logSaves );
		
		for( MapZone zone : cachedZones  ) {
			this.saveZone( savePath, zone );
			Utils.sleep( 2 );
		}
		
	}
	
	/**
	 * Returns a new ArrayList holding the service's entries, so later changes to the service's
	 * list do not alter the saved one; the elements themselves are shared.
	 */
	public ArrayList<AbilityWrapper> getAbilityMetaData() {
		AbilityService abilityService = service.abilityService;
		ArrayList<AbilityWrapper> map = abilityService.getMapForSaving();

		return new ArrayList<AbilityWrapper>(map);
	}
	
	/**
	 * Serializes the zone through gzip into a temporary file, then moves that file over the final
	 * one, both named by zone.getHash(). If serialization fails, the previous final file is left
	 * untouched.
	 */
	private void saveZone( String savePath, MapZone zone ) {

		String hash = zone.getHash();
		
	    String zoneDirectoryStr = savePath + "/zones";
	    
	    File zoneDirectory = new File( zoneDirectoryStr );

	    try {
	        zoneDirectory.mkdirs();
	    } catch ( Exception ex ){
	    	throw new SaveGameException( "Failed to access the auto-save zone directory.", zoneDirectory, ex );
	    }
		
	    // mkdirs signals failure by returning false rather than throwing, so existence is checked
	    // explicitly.
	    if( !zoneDirectory.exists() ) {	
	    	throw new SaveGameException( "Error occurred while saving. Unable to create save folder directory", zoneDirectory, null );
	    }
		
	    File fileTemp = new File( zoneDirectory, hash + ".dat.tmp" );

		Logger.logSpecial( "zone save path " + fileTemp.getPath()  , "saves", GameSettings.logSaves );
	    
	    try {
	    	
			try ( FileOutputStream fileOut = new FileOutputStream( fileTemp );
					GZIPOutputStreamExtended gzipOut = new GZIPOutputStreamExtended( fileOut );
					ObjectOutputStream objectOut = new ObjectOutputStream( gzipOut ) ) {
				objectOut.writeObject( zone );
			}
			
	    } catch (Exception ex) {
	    	throw new SaveGameException( "Failed to create zone file.", fileTemp, null );
	    }

	    if( !fileTemp.exists() ) {
	    	Logger.logSpecial( "  zone save error, fileTemp is null" , "saves", GameSettings.logSaves );
	    	throw new SaveGameException( "Failed to create zone file.", fileTemp, null );	    	
	    }
	    
		Logger.logSpecial( "zone save success " + fileTemp.getPath()  , "saves", GameSettings.logSaves );
		
	    File fileFinal = new File( zoneDirectory, hash + ".dat" );

	    // An existing final file is replaced with Files.move and REPLACE_EXISTING; otherwise a
	    // plain rename is enough, and its false result is turned into an exception.
	    if( fileFinal.exists() ) {
	    	
	    	try{
	    		
	    		Files.move(fileTemp.toPath(), fileFinal.toPath(), StandardCopyOption.REPLACE_EXISTING);
		    	Logger.logSpecial( "zone save file moved " + fileTemp.getAbsolutePath() + " to " + fileFinal.getAbsolutePath() , "saves", GameSettings.logSaves );
		    		    	
	    	} catch ( IOException e ) {
	    		throw new SaveGameException( "Failed to overwrite zone file.", zoneDirectory, e );
	    	}
	    	
	    }
	    else {
	    	
		    boolean didRename = fileTemp.renameTo(fileFinal);
	    	
		    if (!didRename) {
	    		throw new SaveGameException( "Failed to rename zone file.", zoneDirectory, null );
		    }
		    
	    }

	    Logger.logSpecial( "zone save file renamed " + fileTemp.getAbsoluteFile() + " to " + fileFinal.getAbsoluteFile()  , "saves", GameSettings.logSaves );
	    Logger.logSpecial( "zone file size " + Utils.formatBytes( fileFinal.length() ) , "saves", GameSettings.logSaves );
	    Logger.logSpecial( "done this zone" , "saves", GameSettings.logSaves );
	    
	}

}
