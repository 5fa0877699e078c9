-- Tables of the service's own DAOs. Re-runnable.
CREATE TABLE IF NOT EXISTS pluviometre_normales (
  codepluviometre integer NOT NULL,
  mois integer NOT NULL,
  valeur double precision,
  titre varchar,
  etp double precision,
  pluieefficace double precision
);

CREATE TABLE IF NOT EXISTS chroniques_pluvio (
  codepluviometre integer NOT NULL,
  typeid integer NOT NULL,
  datemesure timestamp NOT NULL,
  valeurmesure double precision,
  valeurmesurecorrigee double precision,
  modemesure integer,
  statutmesure integer,
  qualificationmesure integer,
  naturemesure integer,
  pointinitial integer,
  coderesponsablevalidation integer,
  codegestionnaire integer,
  codeproducteur integer,
  jobexecutionid integer,
  datecreation timestamp,
  datemaj timestamp,
  loginmaj varchar,
  codepoint integer
);
