package engine.core.game.battle;

import app.game.world.actor.Actor;
import engine.core.anim.sprite.Animation;

/**
 * One beetle of a beetle battle: hit points, rage from the drum rounds, attacks with a hit frame,
 * hit reactions and the death animation. Actions: 0 idle, 3 attack, 4 special attack, 5 hit,
 * 6 heavy hit; any other action plays once as an attack. Each beetle is one frame run of the
 * "actor" pack; an attack lunges it toward the foe and a hit shakes it.
 */
public final class BattleUnit
{
    /** Beetle level from which row i of the beetle page shows its second text. */
    public static int[] levelThresholds = { 2, 4, 6, 8 };

    private static final int MAX_RAGE = 8;
    private static final int LUNGE = 40;
    // Per enemy type: hit points, drum chance in percent, experience and gold for beating it.
    private static final int[] ENEMY_HP = { 3, 4, 5, 6, 8 };
    private static final int[] ENEMY_DRUM = { 40, 50, 55, 60, 70 };
    private static final int[] ENEMY_EXP = { 20, 25, 30, 35, 50 };
    private static final int[] ENEMY_GOLD = { 50, 60, 80, 100, 200 };

    private int type;
    private int level;
    private int face;
    private int spriteBase;
    private int hp;
    private int maxHp;
    private int rage;
    private int drumChance;
    private int expReward;
    private int goldReward;
    private int x;
    private int y;
    private int side = 1;
    private int action;
    private int actionTick;
    private int damage;
    private Animation animation;
    private Animation emote;
    private int emoteTimer;
    private boolean defeated;
    private boolean dying;
    private int deathTick;
    private boolean hidden;

    private BattleUnit(int type, int level, int maxHp, int spriteBase)
    {
        this.type = type;
        this.level = level;
        this.maxHp = maxHp;
        this.hp = maxHp;
        this.spriteBase = spriteBase;
        setAction( 0 );
    }

    /**
     * The player's beetle: more hit points with the level, lifeCount more from item 0. The experience stays
     * with GameController.
     */
    public static BattleUnit createPlayer(int level, int exp, int lifeCount)
    {
        return new BattleUnit( 0, level, 3 + level / 2 + lifeCount, 200 );
    }

    /**
     * The player's beetle in its other figure, for the battle against enemy type 4.
     */
    public static BattleUnit createPlayerVariant(int level, int exp, int lifeCount)
    {
        BattleUnit unit = createPlayer( level, exp, lifeCount );
        unit.spriteBase = 202;
        return unit;
    }

    /**
     * An enemy of the given type at the player's level; types past the table use its last row.
     */
    public static BattleUnit createEnemy(byte type, int playerLevel)
    {
        int t = Math.max( 0, Math.min( type, ENEMY_HP.length - 1 ) );
        BattleUnit unit = new BattleUnit( type, playerLevel, ENEMY_HP[t] + playerLevel / 3, 204 + 2 * t );
        unit.face = 1 + t;
        unit.drumChance = ENEMY_DRUM[t];
        unit.expReward = ENEMY_EXP[t];
        unit.goldReward = ENEMY_GOLD[t] + 10 * playerLevel;
        return unit;
    }

    public int getLevel()
    {
        return level;
    }

    public int getType()
    {
        return type;
    }

    public int getFace()
    {
        return face;
    }

    public int getHp()
    {
        return hp;
    }

    public int getMaxHp()
    {
        return maxHp;
    }

    public void takeDamage(int amount)
    {
        hp = Math.max( 0, hp - amount );
    }

    /**
     * Damage of the attack under way: 1 more every 4 levels, twice that for the special attack.
     */
    public int getDamage()
    {
        return damage;
    }

    public int getRage()
    {
        return rage;
    }

    public void setRage(int value)
    {
        rage = Math.max( 0, Math.min( value, MAX_RAGE ) );
    }

    public int getMaxRage()
    {
        return MAX_RAGE;
    }

    public int getDrumChance()
    {
        return drumChance;
    }

    public int getExpReward()
    {
        return expReward;
    }

    public int getGoldReward()
    {
        return goldReward;
    }

    public int getX()
    {
        return x;
    }

    public int getY()
    {
        return y;
    }

    public void setX(int x)
    {
        this.x = x;
    }

    public void setY(int y)
    {
        this.y = y;
    }

    /**
     * 1 stands left facing right, 2 stands right and is drawn mirrored.
     */
    public void setSide(int side)
    {
        this.side = side;
    }

    public int getAction()
    {
        return action;
    }

    public void setAction(int action)
    {
        this.action = action;
        actionTick = 0;
        animation = Actor.animFactory.create( spriteBase, action == 0 ? 0 : 1 );
    }

    public Animation getAnimation()
    {
        return animation;
    }

    /**
     * Spends rage on an attack: from 6 rage the special attack (action 4) for 6, else action 3 for 3.
     */
    public void startAttack()
    {
        boolean special = rage >= 6;
        damage = ( 1 + level / 4 ) * ( special ? 2 : 1 );
        setRage( rage - ( special ? 6 : 3 ) );
        setAction( special ? 4 : 3 );
    }

    /**
     * True in the one tick of an attack in which the blow lands.
     */
    public boolean isHitFrame()
    {
        return action != 0 && action != 5 && action != 6 && actionTick == getDuration() / 2;
    }

    private int getDuration()
    {
        int min = action == 5 ? 12 : 20;
        return Math.max( animation.getDuration(), min );
    }

    /**
     * Shows emote n over the beetle: 0 drum success, 1 charging, 2 blow taken, 3 victory.
     */
    public void playEffect(int n)
    {
        emote = Actor.animFactory.create( 180 + n * 2, 0 );
        emoteTimer = 24;
    }

    public void setDefeated(boolean defeated)
    {
        this.defeated = defeated;
        dying = defeated;
        deathTick = 0;
    }

    public boolean isDying()
    {
        return dying;
    }

    /**
     * One tick of the death: the beetle blinks with the frame counter, then is gone.
     */
    public void runDeath(int frame)
    {
        hidden = ( frame / 2 ) % 2 == 1;
        if( ++deathTick >= 24 )
            dying = false;
    }

    /**
     * Counts the action's ticks; an action other than idle ends in idle.
     */
    public void update()
    {
        if( emoteTimer > 0 )
            emoteTimer--;
        if( action == 0 )
            return;
        actionTick++;
        if( actionTick >= getDuration() )
            setAction( 0 );
    }

    public void paint(int ox, int oy, boolean animate)
    {
        if( defeated && ( !dying || hidden ) )
            return;
        int dx = 0;
        int duration = getDuration();
        int hit = duration / 2;
        if( action == 5 || action == 6 )
            dx = actionTick % 4 < 2 ? -3 : 3;
        else if( action != 0 )
            dx = actionTick <= hit ? LUNGE * actionTick / hit : LUNGE * ( duration - actionTick ) / ( duration - hit );
        if( side == 2 )
            dx = -dx;
        animation.draw( x + ox + dx, y + oy, 33, side == 2 ? 2 : 0, -1 );
        if( emoteTimer > 0 )
            emote.draw( x + ox, y + oy - 60, 33, 0, -1 );
        if( animate )
        {
            animation.advance();
            if( emoteTimer > 0 )
                emote.advance();
        }
    }
}
