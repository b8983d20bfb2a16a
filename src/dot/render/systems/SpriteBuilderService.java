/*
 * Composes an entity's on-screen sprite from body-part, equipment and weapon images, producing a
 * left-facing composite per zoom level and a mirrored right-facing copy. The public execute picks
 * a stance from the equipped weapon, builds layers either from a humanoid body or from a monster's
 * single base image plus equipment, flattens them in buildSpriteFromLayers, then tints the result
 * when stat flags are set. getAttackAnimation reuses the same pipeline once per animation frame
 * with that frame's stance and weapon images, and getBasicAnimation wraps a monster's two attack
 * images as one-frame animations. The only instance state is the zoom settings that decide how
 * many images each composite holds.
 */
package dot.render.systems;

import dot.Logger;
import dot.camera.ZoomSettings;
import dot.data.DefinedStatModifiers;
import dot.data.ImageBank;
import dot.data.LeftRightSprite;
import dot.data.debug.GameSettings;
import dot.data.items.ItemAttackAnimation;
import dot.data.items.ItemAttackAnimationFrame;
import dot.data.items.ItemData;
import dot.data.items.ItemDataSpriteOption;
import dot.data.monsters.Monster;
import dot.data.spritebodyparts.SpriteBodypartBank;
import dot.data.spritebodyparts.SpriteBodypartData;
import dot.data.spritebodyparts.SpriteBodypartPhysique;
import dot.data.stances.StanceBank;
import dot.data.stances.StanceData;
import dot.data.stancesprites.StanceSpriteData;
import dot.engine.component.Entity;
import dot.engine.component.EquipmentComponent;
import dot.engine.component.SpriteBodyComponent;
import dot.render.AnimationContext;

import dalrovel.graphics.Animation;
import dalrovel.graphics.AnimationFrame;
import dalrovel.graphics.DirectionalAnimation;
import dalrovel.graphics.GraphicsUtility;
import dalrovel.graphics.SpriteImage;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.util.ArrayList;

/**
 * Callers need an entity with an equipment component; the sprite and animation methods build new
 * images on each call and keep nothing between calls.
 */
public class SpriteBuilderService {

	/**
	 * Supplies the zoom level count and values; every composite holds one image per level, scaled
	 * relative to the last level.
	 */
	private final ZoomSettings zoomSettings;

	public SpriteBuilderService(ZoomSettings zoomSettings){

		this.zoomSettings = zoomSettings;

	}

	/**
	 * Returns null when the entity has no equipment component or when a single-sprite monster
	 * lacks usable base images; otherwise both facings are filled. Tints apply in a fixed order
	 * (darken, then mutate, then recolor), so an entity with several flags gets the effects
	 * stacked on the same images.
	 */
	public LayeredSprite execute(Entity entity, SpriteBodyComponent body) {

		EquipmentComponent equipment = entity.equipmentComponent;
		
		if(equipment == null){
			
			return null;
		}

		// The stance is chosen from the weapon before either branch, so the body parts and the
		// equipment are all drawn in the same stance.
		StanceData stance = getStance(equipment, body.physique);

		// Single-sprite bodies skip body-part layering entirely and may return null, which is why
		// this branch checks before applying tints.
		if(body.singleSpriteBody){

			LayeredSprite layeredSprite = executeSingleSpriteBody(entity, equipment, body, stance);

			if(layeredSprite == null){

				return null;
			}

			// Darkening changes the image pixels in place, by a factor of 0.35 on each facing.
			boolean isShadowEntity = isShadowEntity(entity);

			if(isShadowEntity)
			{

				GraphicsUtility.darkenImage(layeredSprite.rightImage, 0.35f);
				GraphicsUtility.darkenImage(layeredSprite.leftImage, 0.35f);

			}

			boolean isMutatedEntity = isMutatedEntity(entity);

			if(isMutatedEntity)
			{

				GraphicsUtility.mutateImage(layeredSprite.leftImage);
				GraphicsUtility.mutateImage(layeredSprite.rightImage);

			}

			boolean isRootEntity = isRootEntity(entity);

			if(isRootEntity)
			{

				// The same color constant is used in both branches; recolorAroundMean shifts each
				// facing's pixels toward it in place.
				Color color = new Color(5058591);

				GraphicsUtility.recolorAroundMean(layeredSprite.rightImage, color);
				GraphicsUtility.recolorAroundMean(layeredSprite.leftImage, color);

			}

			return layeredSprite;

		}

		// Null weapon overrides make the layers use the equipped weapon's own sprite; this path
		// always returns a sprite, so no null check follows.
		LayeredSprite layeredSprite = execute(stance, equipment, body, null, null);

		boolean isShadowEntity = isShadowEntity(entity);

		if(isShadowEntity)
		{

			GraphicsUtility.darkenImage(layeredSprite.rightImage, 0.35f);
			GraphicsUtility.darkenImage(layeredSprite.leftImage, 0.35f);

		}

		boolean isMutatedEntity = isMutatedEntity(entity);

		if(isMutatedEntity)
		{

			GraphicsUtility.mutateImage(layeredSprite.leftImage);
			GraphicsUtility.mutateImage(layeredSprite.rightImage);

		}

		boolean isRootEntity = isRootEntity(entity);

		if(isRootEntity)
		{

			Color color = new Color(5058591);

			GraphicsUtility.recolorAroundMean(layeredSprite.rightImage, color);
			GraphicsUtility.recolorAroundMean(layeredSprite.leftImage, color);

		}

		return layeredSprite;
	}

	/**
	 * A stat total above zero counts as set; a missing stats component means the flag is off. For
	 * example, a total of 0.5 returns true and a total of 0 returns false.
	 */
	private boolean isMutatedEntity(Entity entity) {

		if(entity.statsComponent == null){
			return false;
		}

		double isMutated = entity.statsComponent.getTotal(DefinedStatModifiers.IsMutated);

		if(isMutated > 0){
			return true;
		}

		return false;
	}

	/**
	 * Same rule as the mutation check: any positive total of the root modifier turns the recolor
	 * on.
	 */
	private boolean isRootEntity(Entity entity) {

		if(entity.statsComponent == null){
			return false;
		}

		double isShadow = entity.statsComponent.getTotal(DefinedStatModifiers.IsRoot);

		if(isShadow > 0){
			return true;
		}

		return false;
	}

	/**
	 * Same rule again, for the shadow modifier that darkens the sprite.
	 */
	private boolean isShadowEntity(Entity entity) {

		if(entity.statsComponent == null){
			return false;
		}

		double isShadow = entity.statsComponent.getTotal(DefinedStatModifiers.IsShadow);

		if(isShadow > 0){
			return true;
		}

		return false;
	}

	/**
	 * Returns layers for one facing in paint order: each entry is drawn over the ones before it,
	 * so the list goes body, lower gear, arms, chest armor, beard, helmet, gloves, weapon,
	 * off-hand. Missing equipment or parts are left out, except legs, chest and head, which are
	 * added even when null.
	 */
	private ArrayList<SpriteImage> getSpriteLayers(StanceData stance, EquipmentComponent equipment, SpriteBodyComponent body, boolean isRight, SpriteImage leftWeapon, SpriteImage rightWeapon){

		// A per-facing weapon image from an attack frame replaces the equipped weapon's sprite for
		// that facing only.
		SpriteImage weaponSpriteOverride = null;

		if(isRight){

			weaponSpriteOverride = rightWeapon;
		}
		else{

			weaponSpriteOverride = leftWeapon;
		}

		SpriteBodypartPhysique physique = body.physique;

		// Equipment
		ItemData equipmentBoots = equipment.getBoots();

		SpriteImage equipmentBootsSprite = getDirectionalEquipment(equipmentBoots, stance, isRight, physique);

		ItemData equipmentChest = equipment.getChest();

		SpriteImage equipmentChestSprite = getDirectionalEquipment(equipmentChest, stance, isRight, physique);

		ItemData equipmentLegs = equipment.getLegs();

		SpriteImage equipmentLegsSprite = getDirectionalEquipment(equipmentLegs, stance, isRight, physique);

		ItemData equipmentHead = equipment.getHead();

		SpriteImage equipmentHeadSprite = getDirectionalEquipment(equipmentHead, stance, isRight, physique);

		ItemData equipmentGloves = equipment.getGloves();

		SpriteImage equipmentGlovesSprite = getDirectionalEquipment(equipmentGloves, stance, isRight, physique);

		ItemData equipmentWeapon = equipment.getWeapon();

		SpriteImage equipmentWeaponSprite = getDirectionalEquipment(equipmentWeapon, stance, isRight, physique);

		ItemData equipmentOffhand = equipment.getOffHand();

		SpriteImage equipmentOffhandSprite = getDirectionalEquipment(equipmentOffhand, stance, isRight, physique);

		// Bodyparts
		SpriteImage bodyHeadSprite = getBodySprite(body.head, stance, isRight);

		// Wearing a chest item swaps the body chest for a bare variant, so body detail does not
		// show through the armor.
		SpriteBodypartData chestBodyOverride = getChestBodyOverride(equipmentChest, body);

		SpriteImage bodyChestSprite = getBodySprite(chestBodyOverride, stance, isRight);

		SpriteBodypartData legsBodyOverride = getLegsBodyOverride(equipmentLegs, body);

		SpriteImage bodyLegsSprite = getBodySprite(legsBodyOverride, stance, isRight);

		SpriteImage bodyArmsSprite = getBodySprite(body.arms, stance, isRight);

		SpriteImage bodyHairSprite = getBodySprite(body.hair, stance, isRight);

		SpriteImage bodyBeardSprite = getBodySprite(body.beard, stance, isRight);

		// A chest item may also supply replacement arms for the current physique; when it does,
		// those arms are used in both places arms are drawn below.
		if(equipmentChest != null){

			ItemDataSpriteOption spriteOption = equipmentChest.getSpriteOption(physique);

			SpriteBodypartData armsBodyOverride = spriteOption != null ? spriteOption.armsBodyOverride : null;


			if(armsBodyOverride != null){

				bodyArmsSprite = getBodySprite(armsBodyOverride, stance, isRight);

			}
		}

		// Legs are added before chest so the torso overlaps the legs.
		ArrayList<SpriteImage> drawLayers = new ArrayList<>();

		drawLayers.add(bodyLegsSprite);
		drawLayers.add(bodyChestSprite);

		// With no helmet the head is always drawn; a helmet hides it only when its hidesHead flag
		// is set.
		boolean shouldDrawHead = shouldDrawHead(equipmentHead);

		if(shouldDrawHead){
			
			drawLayers.add(bodyHeadSprite);
		}

		// Any helmet hides hair and beard, even one that leaves the head visible.
		boolean shouldDrawHair = shouldDrawHair(equipmentHead);

		if(shouldDrawHair){

			if(bodyHairSprite != null){
				drawLayers.add(bodyHairSprite);
			}
		}

		if(equipmentBootsSprite != null){
			drawLayers.add(equipmentBootsSprite);
		}

		if(equipmentLegsSprite != null){
			drawLayers.add(equipmentLegsSprite);
		}

		if(bodyArmsSprite != null){
			drawLayers.add(bodyArmsSprite);
		}
		if(equipmentGlovesSprite != null){
			drawLayers.add(equipmentGlovesSprite);
		}

		// In two-handed front and heavy crossbow stances the arms are painted a second time over
		// the chest armor; the check runs only when a chest sprite exists.
		if(equipmentChestSprite != null){

			drawLayers.add(equipmentChestSprite);

			if((stance.key.contains("stance_2h_front") || stance.key.contains("stance_heavy_crossbow")) && bodyArmsSprite != null){
	
				drawLayers.add(bodyArmsSprite);
			}
		}

		if(shouldDrawHair){

			if(bodyBeardSprite != null){
				drawLayers.add(bodyBeardSprite);
			}
		}

		if(equipmentHeadSprite != null){
			drawLayers.add(equipmentHeadSprite);
		}
		if(equipmentGlovesSprite != null){
			drawLayers.add(equipmentGlovesSprite);
		}

		// An attack frame's weapon image takes precedence; the equipped weapon sprite is the
		// fallback.
		if(weaponSpriteOverride != null){

			drawLayers.add(weaponSpriteOverride);
		}
		else{

			if(equipmentWeaponSprite != null){
				drawLayers.add(equipmentWeaponSprite);
			}
		}

		if(equipmentOffhandSprite != null){
			drawLayers.add(equipmentOffhandSprite);
		}

		return drawLayers;
	}

	/**
	 * Any legs item swaps the body legs for the bare variant that matches the physique. If the
	 * bank has no such part, the body's own legs are kept.
	 */
	private SpriteBodypartData getLegsBodyOverride(ItemData equipmentLegs, SpriteBodyComponent body) {

		if(equipmentLegs == null){
			return body.legs;
		}

		SpriteBodypartData legsBodyOverride = body.legs;

		// Only HumanMale selects the male variant; every other physique gets the "f" variant.
		boolean isMale = body.physique == SpriteBodypartPhysique.HumanMale;

		if(isMale){
			legsBodyOverride = SpriteBodypartBank.instance.getSafe("legs_bare");
		}
		else{

			legsBodyOverride = SpriteBodypartBank.instance.getSafe("legs_f_bare");
		}

		// getSafe can yield null for a missing key; falling back keeps a legs layer present.
		if(legsBodyOverride == null){
			legsBodyOverride = body.legs;
		}

		return legsBodyOverride;
	}

	/**
	 * Same rule as the legs override: any chest item selects the bare chest for the physique, and
	 * the body's own chest is the fallback.
	 */
	private SpriteBodypartData getChestBodyOverride(ItemData equipmentChest, SpriteBodyComponent body) {

		if(equipmentChest == null){
			return body.chest;
		}

		SpriteBodypartData chestBodyOverride = body.chest;

		boolean isMale = body.physique == SpriteBodypartPhysique.HumanMale;

		if(isMale){
			chestBodyOverride = SpriteBodypartBank.instance.getSafe("chest_bare");
		}
		else{

			chestBodyOverride = SpriteBodypartBank.instance.getSafe("chest_f_bare");
		}

		if(chestBodyOverride == null){
			chestBodyOverride = body.chest;
		}

		return chestBodyOverride;

	}

	/**
	 * Resolves an item's image for one facing and physique. A per-stance table, when present, is
	 * used exclusively; otherwise the item's plain left or right sprite is returned. A missing
	 * item or missing option for the physique yields null, and callers then skip the layer.
	 */
	private SpriteImage getDirectionalEquipment(ItemData equipment, StanceData stance, boolean isRight, SpriteBodypartPhysique physique) {

		if(equipment == null){

			return null;
		}
		
		ItemDataSpriteOption spriteOption = equipment.getSpriteOption(physique);

		if(spriteOption == null){
			
			return null;
		}

		StanceSpriteData stanceEquipSprite = spriteOption.stanceEquipSprite;

		// When the item has per-stance sprites, a stance missing from the table logs a message and
		// returns null instead of falling back to the plain sprites, so the item disappears in
		// that stance.
		if(stanceEquipSprite != null){

			LeftRightSprite stanceSprite = stanceEquipSprite.items.get(stance.key);

			if(stanceSprite == null){

				Logger.information("Missing sprite for " + equipment.key + " and stance " + stance.key);

				return null;
			}

			if(isRight){

				return stanceSprite.rightSprite;
			}
			else{

				return stanceSprite.leftSprite;
			}
		}

		// Used only when the item defines no per-stance sprites.
		if(isRight){

			return spriteOption.rightEquipSprite;
		}
		else{

			return spriteOption.leftEquipSprite;

		}

	}

	/**
	 * Hair and beard are drawn only when no head item is equipped.
	 */
	private boolean shouldDrawHair(ItemData equipmentHead) {

		if(equipmentHead != null){

			return false;
		}
		
		return true;

	}

	/**
	 * Returns true with no head item, or when the head item does not hide the head.
	 */
	private boolean shouldDrawHead(ItemData equipmentHead){

		if(equipmentHead == null){

			return true;
		}
		else{

			if(equipmentHead.hidesHead){

				return false;
			}
			else{

				return true;
			}
		}

	}

	/**
	 * Fetches the body-part image for the stance and facing, then writes the standard offsets onto
	 * the returned sprite object itself, so any later reader of that same object sees the updated
	 * offsets.
	 */
	private SpriteImage getBodySprite(SpriteBodypartData spriteBodyPart, StanceData stance, boolean isRight) {

		SpriteImage sprite = null;

		if(spriteBodyPart == null){

			return null;
		}

				if(isRight){

					sprite = spriteBodyPart.getSprite(stance);
				}
				else{
 
					sprite = spriteBodyPart.getLeftSprite(stance);
				}

		
				if(sprite == null){

					return null;
				}
				

				// Both facings get the same offset, 16 down and 24 right before scaling; at world
				// scale 2 that is 32 and 48 pixels.
				if(isRight){

					sprite.offsetPixelsY = 16 * GameSettings.worldScaleLoaded;
					sprite.offsetPixelsX = 24 * GameSettings.worldScaleLoaded;
				}
				else{

					sprite.offsetPixelsY = 16 * GameSettings.worldScaleLoaded;
					sprite.offsetPixelsX = 24 * GameSettings.worldScaleLoaded;
				}

				return sprite;
	}

	/**
	 * Expects the entity to carry a monster component. The monster's left image, or its right
	 * image when the left key resolves to nothing, forms the base layer, with equipment on top.
	 * Only the left facing is composed; the right facing is its mirror image.
	 */
	private LayeredSprite executeSingleSpriteBody(Entity entity, EquipmentComponent equipment, SpriteBodyComponent body, StanceData stance){

		Monster monster = entity.monsterComponent.monster;

		String rightSpriteKey = monster.rightSpriteImageKey;
		String leftSpriteKey = monster.leftSpriteImageKey;

		// The right key is required even though its image is used only as a fallback; a null key
		// logs a warning and aborts.
		if(rightSpriteKey == null){

			Logger.warning("singleSpriteBody is true but monster has no rightSpriteImageKey: " + monster.key);

			return null;
		}

		SpriteImage rightBaseSprite = ImageBank.instance.getSpriteImageSafe(rightSpriteKey);
		SpriteImage leftBaseSprite = ImageBank.instance.getSpriteImageSafe(leftSpriteKey);

		// If both lookups fail, the method returns null and the caller leaves the entity without a
		// sprite.
		if(leftBaseSprite == null){
			leftBaseSprite = rightBaseSprite;
		}

		if(leftBaseSprite == null){

			return null;
		}

		// Gives the base image the same offsets body parts receive, so equipment layers line up
		// with it.
		leftBaseSprite.offsetPixelsY = 16 * GameSettings.worldScaleLoaded;
		leftBaseSprite.offsetPixelsX = 24 * GameSettings.worldScaleLoaded;

		// Equipment layers are always fetched in the left-facing variant, to match the left-facing
		// base.
		ArrayList<SpriteImage> equipmentLayers = getEquipmentOnlyLayers(stance, equipment, body);

		ArrayList<SpriteImage> leftLayers = new ArrayList<>();
		leftLayers.add(leftBaseSprite);
		leftLayers.addAll(equipmentLayers);

		// The composite is placed 62 up and 29 left, times world scale, relative to the entity's
		// draw position.
		SpriteImage leftFacing = buildSpriteFromLayers(stance, leftLayers, false);
		leftFacing.offsetPixelsY = (-62) * GameSettings.worldScaleLoaded;
		leftFacing.offsetPixelsX = (-29) * GameSettings.worldScaleLoaded;

		// The mirrored copy sits 32 left instead of 29, so flipping does not shift the sprite by 3
		// scaled pixels.
		SpriteImage rightFacing = new SpriteImage();

		rightFacing.images = new BufferedImage[leftFacing.images.length];
		rightFacing.offsetPixelsY = (-62) * GameSettings.worldScaleLoaded;
		rightFacing.offsetPixelsX = (-32) * GameSettings.worldScaleLoaded;

		for(int x = 0;x < leftFacing.images.length;x++){
			rightFacing.images[x] = GraphicsUtility.flipHorizontal(leftFacing.images[x]);
		}

		return new LayeredSprite(leftFacing, rightFacing, null);
	}

	/**
	 * Builds left-facing equipment layers for single-sprite bodies in a fixed order: boots, legs,
	 * gloves, chest, head, weapon, off-hand. There are no body parts, head hiding or weapon
	 * overrides here, and items without a sprite are skipped.
	 */
	private ArrayList<SpriteImage> getEquipmentOnlyLayers(StanceData stance, EquipmentComponent equipment, SpriteBodyComponent body){

		SpriteBodypartPhysique physique = body.physique;

		ArrayList<SpriteImage> drawLayers = new ArrayList<>();

		ItemData equipmentBoots = equipment.getBoots();
		SpriteImage equipmentBootsSprite = getDirectionalEquipment(equipmentBoots, stance, false, physique);
		if(equipmentBootsSprite != null){
			drawLayers.add(equipmentBootsSprite);
		}

		ItemData equipmentLegs = equipment.getLegs();
		SpriteImage equipmentLegsSprite = getDirectionalEquipment(equipmentLegs, stance, false, physique);
		if(equipmentLegsSprite != null){
			drawLayers.add(equipmentLegsSprite);
		}

		ItemData equipmentGloves = equipment.getGloves();
		SpriteImage equipmentGlovesSprite = getDirectionalEquipment(equipmentGloves, stance, false, physique);
		if(equipmentGlovesSprite != null){
			drawLayers.add(equipmentGlovesSprite);
		}

		ItemData equipmentChest = equipment.getChest();
		SpriteImage equipmentChestSprite = getDirectionalEquipment(equipmentChest, stance, false, physique);
		if(equipmentChestSprite != null){
			drawLayers.add(equipmentChestSprite);
		}

		ItemData equipmentHead = equipment.getHead();
		SpriteImage equipmentHeadSprite = getDirectionalEquipment(equipmentHead, stance, false, physique);
		if(equipmentHeadSprite != null){
			drawLayers.add(equipmentHeadSprite);
		}

		ItemData equipmentWeapon = equipment.getWeapon();
		SpriteImage equipmentWeaponSprite = getDirectionalEquipment(equipmentWeapon, stance, false, physique);
		if(equipmentWeaponSprite != null){
			drawLayers.add(equipmentWeaponSprite);
		}

		ItemData equipmentOffhand = equipment.getOffHand();
		SpriteImage equipmentOffhandSprite = getDirectionalEquipment(equipmentOffhand, stance, false, physique);
		if(equipmentOffhandSprite != null){
			drawLayers.add(equipmentOffhandSprite);
		}

		return drawLayers;
	}

	/**
	 * Composes a humanoid sprite, with optional per-facing weapon images replacing the equipped
	 * weapon. The right-facing image is a horizontal flip of the left composite at every zoom
	 * level rather than a separate composite.
	 */
	private LayeredSprite execute(StanceData stance, EquipmentComponent equipment, SpriteBodyComponent body, SpriteImage leftWeapon, SpriteImage rightWeapon) {

		// Left
		ArrayList<SpriteImage> leftLayers = getSpriteLayers(stance, equipment, body, false, leftWeapon, rightWeapon);

		SpriteImage leftFacing = buildSpriteFromLayers(stance, leftLayers, false);

		leftFacing.offsetPixelsY = (-62) * GameSettings.worldScaleLoaded;
		leftFacing.offsetPixelsX = (-29) * GameSettings.worldScaleLoaded;

		// Right
		SpriteImage rightFacing = new SpriteImage();

		rightFacing.images = new BufferedImage[leftFacing.images.length];

		rightFacing.offsetPixelsY = (-62) * GameSettings.worldScaleLoaded;
		rightFacing.offsetPixelsX = (-32) * GameSettings.worldScaleLoaded;

		for(int x = 0;x < leftFacing.images.length;x++){

			rightFacing.images[x] = GraphicsUtility.flipHorizontal(leftFacing.images[x]);
		}

		// Only the off-hand item's animation is attached to the result; other slots add none.
		ArrayList<AnimationContext> equipmentAnimations = new ArrayList<>();

		ItemData equipmentOffhand = equipment.getOffHand();

		if(equipmentOffhand != null){

			ItemDataSpriteOption spriteOption = equipmentOffhand.getSpriteOption(body.physique);

			if(spriteOption != null && spriteOption.animation != null){

				equipmentAnimations.add(spriteOption.animation);
			}

		}

		// An empty list becomes null, so holders of the result see null when there are no
		// animations.
		if(equipmentAnimations.isEmpty()){
			equipmentAnimations = null;
		}

		return new LayeredSprite(leftFacing, rightFacing, equipmentAnimations);

	}

	/**
	 * With no weapon, or a weapon without a stance for this physique, the default one-handed
	 * stance is used.
	 */
	private StanceData getStance(EquipmentComponent equipment, SpriteBodypartPhysique physique) {

		ItemData weapon = equipment.getWeapon();

		if(weapon == null){

			return StanceBank.instance.get("stance_1h");
		}

		ItemDataSpriteOption spriteOption = weapon.getSpriteOption(physique);

		if(spriteOption != null && spriteOption.stanceSprite != null){
			return spriteOption.stanceSprite;
		}

		return StanceBank.instance.get("stance_1h");
	}

	/**
	 * Flattens layers into one image per zoom level. Each level's canvas and every layer offset
	 * are scaled by that level's share of the last zoom level. For example, with levels 1, 2 and 4
	 * and world scale 1, level 2 gives ratio 0.5, a 55 by 55 canvas, and a layer offset of 24
	 * becomes 12.
	 */
	private SpriteImage buildSpriteFromLayers(StanceData stance, ArrayList<SpriteImage> layers, boolean isRight) {

		SpriteImage zoomableImage = new SpriteImage();

		zoomableImage.images = new BufferedImage[zoomSettings.totalZoomLevels()];

		for (int x = 0; x < zoomableImage.images.length; x++) {

				// The last zoom level counts as full size (ratio 1), so it yields the widest
				// canvas, 110 times world scale pixels.
				double ratio = zoomSettings.zoomLevels[x] / (double)zoomSettings.zoomLevels[zoomSettings.totalZoomLevels() - 1];

				int width = (int)Math.round(55 * ratio * 2 * GameSettings.worldScaleLoaded);
				int height = (int)Math.round(55 * ratio * 2 * GameSettings.worldScaleLoaded);

				zoomableImage.images[x] = GraphicsUtility.getCompatibleImage(width, height, 2);

				Graphics g = zoomableImage.images[x].getGraphics();

				// Layers paint in list order, so later layers cover earlier ones. Each layer must
				// have an image for every zoom index x.
				for(SpriteImage layer : layers) {

					int extra = 0;

					// When isRight is set, every layer moves 10 scaled pixels right before zoom
					// scaling.
					if(isRight){

						extra += 10 * GameSettings.worldScaleLoaded;
					}

					int yOffSet_layer = (int) Math.round(layer.offsetPixelsY * ratio);
					int xOffSet_layer = (int) Math.round((layer.offsetPixelsX + extra) * ratio);

					// Offsets are rounded after scaling, so layers can shift by up to a pixel
					// relative to each other at small zoom levels.
					g.drawImage(layer.images[x], xOffSet_layer, yOffSet_layer, null);
				}
		}

		return zoomableImage;

	}

	/**
	 * Returns null unless the monster has both attack image keys. Each facing becomes a
	 * non-repeating single-frame animation with sleep 220; the hit splash offset is 0 on the left
	 * and 100 on the right.
	 */
	public DirectionalAnimation getBasicAnimation(Entity entity, Monster monster){

		if(monster == null){

			return null;
		}

		if(monster.leftSpriteImageAttackKey == null){

			return null;
		}

		if(monster.rightSpriteImageAttackKey == null){

			return null;
		}

		Animation animationLeft = new Animation(null);
		animationLeft.repeat = false;
		animationLeft.hitSplashOffSet = 0;

		AnimationFrame animationFrameLeft = new AnimationFrame();
		animationFrameLeft.sleep = 220;
		animationFrameLeft.sprite = ImageBank.instance.getSpriteImageSafe(monster.leftSpriteImageAttackKey);
		animationLeft.addFrame(animationFrameLeft);

		Animation animationRight = new Animation(null);
		animationRight.repeat = false;
		animationRight.hitSplashOffSet = 100;

		AnimationFrame animationFrameRight = new AnimationFrame();
		animationFrameRight.sleep = 220;
		animationFrameRight.sprite = ImageBank.instance.getSpriteImageSafe(monster.rightSpriteImageAttackKey);
		animationRight.addFrame(animationFrameRight);

		DirectionalAnimation directionalAnimation = new DirectionalAnimation();
		directionalAnimation.left = animationLeft;
		directionalAnimation.right = animationRight;

		// Only the mutation tint is applied to these animations, using the same positive-total
		// rule as for sprites.
		if(entity.statsComponent != null)
		{

			if(entity.statsComponent.getTotal(DefinedStatModifiers.IsMutated) > 0){

				GraphicsUtility.mutateImage(animationLeft);
				GraphicsUtility.mutateImage(animationRight);
			}
		}

		return directionalAnimation;

	}

	/**
	 * Returns null when no weapon or no weapon attack animation exists. The equipment argument
	 * must not be null, since its weapon is read without a check.
	 */
	public DirectionalAnimation getAttackAnimation(Entity entity, EquipmentComponent equipment, SpriteBodyComponent spriteBodyComponent){

		ItemData weapon = equipment.getWeapon();
		
		if(weapon == null){
			return null;
		}

		ItemAttackAnimation attackAnimation = weapon.attackAnimation;

        if(attackAnimation == null){

            return null;
        }

		Animation animationLeft = new Animation(null);
		animationLeft.repeat = false;
		animationLeft.hitSplashOffSet = attackAnimation.hitSplashOffSet;

		Animation animationRight = new Animation(null);
		animationRight.repeat = false;
		animationRight.hitSplashOffSet = attackAnimation.hitSplashOffSet;

		// Every frame runs the full layering pipeline with the frame's stance and weapon images,
		// so the cost grows with the frame count and zoom levels. Each frame's time becomes the
		// sleep on both facings.
		for(ItemAttackAnimationFrame frame : attackAnimation.frames){

			LayeredSprite sprite = execute(frame.stance, equipment, spriteBodyComponent, frame.equipLeft, frame.equipRight);

			AnimationFrame animationFrameLeft = new AnimationFrame();
			animationFrameLeft.sleep = frame.time;
			animationFrameLeft.sprite = sprite.leftImage;
			animationLeft.addFrame(animationFrameLeft);

			AnimationFrame animationFrameRight = new AnimationFrame();
			animationFrameRight.sleep = frame.time;
			animationFrameRight.sprite = sprite.rightImage;
			animationRight.addFrame(animationFrameRight);
		}

		// Mutation is applied once to the finished animations, covering every frame in both
		// directions.
		if (entity.statsComponent != null) {
			
			if (entity.statsComponent.getTotal(DefinedStatModifiers.IsMutated) > 0) {

				GraphicsUtility.mutateImage(animationLeft);
				GraphicsUtility.mutateImage(animationRight);

			}
		}

		DirectionalAnimation directionalAnimation = new DirectionalAnimation();
		directionalAnimation.left = animationLeft;
		directionalAnimation.right = animationRight;

		return directionalAnimation;

	}

}
