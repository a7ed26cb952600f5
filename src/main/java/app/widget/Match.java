/*
 * Holds one fixture's teams, crests, venue, date, optional score and slugs as an immutable value,
 * and builds the match page address from them. matchUrl takes the league segment and the id from
 * the fields and asks matchSlug for the trailing team part. matchSlug slugifies the stored slugs,
 * or the team names when those come out empty. equals, hashCode and toString cover all fifteen
 * fields, so two instances are interchangeable exactly when every field matches.
 */
package app.widget;

import app.football.ObjectFactory;

import kotlin.jvm.internal.Intrinsics;

public final class Match {
    public final String awayCrest;
    public final int awayId;
    public final String awayName;
    public final String awaySlug;
    public final String competition;
    public final String dateIso;
    public final Integer hGoal;
    public final Integer aGoal;
    public final String homeCrest;
    public final int homeId;
    public final String homeName;
    public final String homeSlug;
    public final int id;
    public final String leagueSlug;
    public final String stadium;

    public Match(int id, String competition, int homeId, int awayId, String homeName, String homeCrest, String awayName, String awayCrest, String dateIso, String stadium, Integer hGoal, Integer aGoal, String homeSlug, String awaySlug, String leagueSlug) {
        // Only these six reference parameters are checked here; dateIso, both goals and the three
        // slugs may be null, and equals and hashCode handle those as nullable.
        Intrinsics.checkNotNullParameter(competition, "competition");
        Intrinsics.checkNotNullParameter(homeName, "homeName");
        Intrinsics.checkNotNullParameter(homeCrest, "homeCrest");
        Intrinsics.checkNotNullParameter(awayName, "awayName");
        Intrinsics.checkNotNullParameter(awayCrest, "awayCrest");
        Intrinsics.checkNotNullParameter(stadium, "stadium");
        this.id = id;
        this.competition = competition;
        this.homeId = homeId;
        this.awayId = awayId;
        this.homeName = homeName;
        this.homeCrest = homeCrest;
        this.awayName = awayName;
        this.awayCrest = awayCrest;
        this.dateIso = dateIso;
        this.stadium = stadium;
        this.hGoal = hGoal;
        this.aGoal = aGoal;
        this.homeSlug = homeSlug;
        this.awaySlug = awaySlug;
        this.leagueSlug = leagueSlug;
    }

    // Slugs fall back to the team names when missing
    public final String matchSlug() {
        // Each side tries its stored slug first and its team name second; only when both slugify
        // to an empty string does that side need a further fallback below.
        String homePart = ObjectFactory.slugify(this.homeSlug);
        if (homePart.length() == 0) {
            homePart = ObjectFactory.slugify(this.homeName);
        }
        String awayPart = ObjectFactory.slugify(this.awaySlug);
        if (awayPart.length() == 0) {
            awayPart = ObjectFactory.slugify(this.awayName);
        }
        // With both sides empty the whole slug is the single word match. With only one side empty,
        // that side alone becomes home or away; for example, a home part abc and an empty away
        // part give abc-vs-away.
        if (homePart.length() == 0 && awayPart.length() == 0) {
            return "match";
        }
        if (homePart.length() == 0) {
            homePart = "home";
        }
        if (awayPart.length() == 0) {
            awayPart = "away";
        }
        return homePart + "-vs-" + awayPart;
    }

    /**
     * The league segment is the stored slug, or all when that is null or empty. The path then ends
     * in the id, a dash and matchSlug; for example, id 42 with no league and a match slug x-vs-y
     * ends in all/42-x-vs-y.
     */
    public final String matchUrl() {
        String leagueSlug = this.leagueSlug;
        if (leagueSlug == null) {
            leagueSlug = "";
        }
        if (leagueSlug.length() == 0) {
            leagueSlug = "all";
        }
        return "https://clubsite.example/matchs/" + leagueSlug + "/" + this.id + "-" + matchSlug();
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Match)) {
            return false;
        }
        Match match = (Match) obj;
        // Primitive ids compare with != and the other fields with Intrinsics.areEqual, which
        // counts two nulls as equal, so a missing score on both sides still matches.
        if (this.id != match.id || !Intrinsics.areEqual(this.competition, match.competition) || this.homeId != match.homeId || this.awayId != match.awayId || !Intrinsics.areEqual(this.homeName, match.homeName) || !Intrinsics.areEqual(this.homeCrest, match.homeCrest) || !Intrinsics.areEqual(this.awayName, match.awayName) || !Intrinsics.areEqual(this.awayCrest, match.awayCrest) || !Intrinsics.areEqual(this.dateIso, match.dateIso) || !Intrinsics.areEqual(this.stadium, match.stadium) || !Intrinsics.areEqual(this.hGoal, match.hGoal) || !Intrinsics.areEqual(this.aGoal, match.aGoal) || !Intrinsics.areEqual(this.homeSlug, match.homeSlug) || !Intrinsics.areEqual(this.awaySlug, match.awaySlug) || !Intrinsics.areEqual(this.leagueSlug, match.leagueSlug)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Folds the fields with a 31 multiplier in the same order equals compares them, and int
        // overflow simply wraps. Non-null fields are hashed directly, while each nullable field
        // adds 0 when null, which keeps the result consistent with equals.
        int hash = Integer.hashCode(this.id) * 31;
        hash = (this.competition.hashCode() + hash) * 31;
        hash = (Integer.hashCode(this.homeId) + hash) * 31;
        hash = (Integer.hashCode(this.awayId) + hash) * 31;
        hash = (this.homeName.hashCode() + hash) * 31;
        hash = (this.homeCrest.hashCode() + hash) * 31;
        hash = (this.awayName.hashCode() + hash) * 31;
        hash = (this.awayCrest.hashCode() + hash) * 31;
        String dateIso = this.dateIso;
        hash = (hash + (dateIso == null ? 0 : dateIso.hashCode())) * 31;
        hash = (this.stadium.hashCode() + hash) * 31;
        Integer hGoal = this.hGoal;
        hash = (hash + (hGoal == null ? 0 : hGoal.hashCode())) * 31;
        Integer aGoal = this.aGoal;
        hash = (hash + (aGoal == null ? 0 : aGoal.hashCode())) * 31;
        String homeSlug = this.homeSlug;
        hash = (hash + (homeSlug == null ? 0 : homeSlug.hashCode())) * 31;
        String awaySlug = this.awaySlug;
        hash = (hash + (awaySlug == null ? 0 : awaySlug.hashCode())) * 31;
        String leagueSlug = this.leagueSlug;
        return hash + (leagueSlug != null ? leagueSlug.hashCode() : 0);
    }

    @Override
    public final String toString() {
        // Prints every field as name=value in constructor order; a null field prints as null
        // through StringBuilder.append.
        StringBuilder sb = new StringBuilder("Match(id=");
        sb.append(this.id);
        sb.append(", competition=");
        sb.append(this.competition);
        sb.append(", homeId=");
        sb.append(this.homeId);
        sb.append(", awayId=");
        sb.append(this.awayId);
        sb.append(", homeName=");
        sb.append(this.homeName);
        sb.append(", homeCrest=");
        sb.append(this.homeCrest);
        sb.append(", awayName=");
        sb.append(this.awayName);
        sb.append(", awayCrest=");
        sb.append(this.awayCrest);
        sb.append(", dateIso=");
        sb.append(this.dateIso);
        sb.append(", stadium=");
        sb.append(this.stadium);
        sb.append(", hGoal=");
        sb.append(this.hGoal);
        sb.append(", aGoal=");
        sb.append(this.aGoal);
        sb.append(", homeSlug=");
        sb.append(this.homeSlug);
        sb.append(", awaySlug=");
        sb.append(this.awaySlug);
        sb.append(", leagueSlug=");
        return sb.append(this.leagueSlug).append(")").toString();
    }
}
