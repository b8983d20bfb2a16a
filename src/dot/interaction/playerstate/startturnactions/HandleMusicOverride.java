package dot.interaction.playerstate.startturnactions;

import dot.GameContextService;
import dot.data.MapZone;
import dot.data.debug.EnemySightedMovementStopSetting;
import dot.sound.MusicService;
import dot.visibility.PlayerVisionService;

public class HandleMusicOverride implements StartTurnAction {

    private final GameContextService service;

    public HandleMusicOverride(GameContextService service) {
        this.service = service;
    }

    @Override
    public void execute(StartTurnContext context) {
        // If we had a music override and no enemies are in sight anymore,
        // then restore the zone's music and cancel the override.
        var musicService = service.musicService;
        var playerVisionService = service.playerVisionService;
        var currentZone = service.currentZone;

        var hasOverride = musicService.hasMusicOverride();
        if (hasOverride == false) return;

        // Any visible enemy counts here, whatever halting setting is used elsewhere, so the
        // override stays while even one enemy is seen.
        var canSeeEnemies = playerVisionService.canSeeHaltingEnemies(EnemySightedMovementStopSetting.AnyEnemy);
        if (canSeeEnemies) return;

        // The override is cleared first, then the current zone's music package is played.
        musicService.clearMusicOverride();
        musicService.play(currentZone.musicPackage);
    }
}
